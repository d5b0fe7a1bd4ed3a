/*
 * Mutable data holder for one voice contact entry, with an int head value, a name and a code, plus
 * a toString for logging.
 */
package com.priviren.call.model;

public class VoicePeopleModel {

    private int mPeopleHead;

    private String mPeopleName;

    private String mPeopleCode;

    public VoicePeopleModel() {

    }

    public int getPeopleHead() {
        return mPeopleHead;
    }

    public void setPeopleName(String peopleName) {
        mPeopleName = peopleName;
    }

    public void setPeopleHead(int peopleHead) {
        mPeopleHead = peopleHead;
    }

    public String getPeopleName() {
        return mPeopleName;
    }

    public void setPeopleCode(String code) {
        mPeopleCode = code;
    }

    public String getPeopleCode() {
        return mPeopleCode;
    }

    /**
     * For a fresh instance this yields VoicePeopleModel{mPeopleHead=0, mPeopleName='null',
     * mPeopleCode='null'}. The strings are wrapped in single quotes and the int is not.
     */
    @Override
    public String toString() {
        return "VoicePeopleModel{" +
                "mPeopleHead=" + mPeopleHead +
                ", mPeopleName='" + mPeopleName + '\'' +
                ", mPeopleCode='" + mPeopleCode + '\'' +
                '}';
    }
}

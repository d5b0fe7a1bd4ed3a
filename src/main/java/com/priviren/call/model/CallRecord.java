/*
 * Plain data holder for a call-history entry: a title, a timestamp, a count and a status code.
 */
package com.priviren.call.model;

/**
 * 通话记录 Model
 */
public class CallRecord {

    private String title;

    // 时间
    private long time;

    // 次数
    private int count;

    private int status;
    
    public CallRecord() {
    }
    
    /**
     * Stamps the record with the current wall-clock time in milliseconds. The no-argument
     * constructor leaves time, count and status at 0 and title null.
     */
    public CallRecord(String title, int count) {
        this.title =  title;
        this.count = count;
        this.time = System.currentTimeMillis();
    }

    public String getTitle() {
        return title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}

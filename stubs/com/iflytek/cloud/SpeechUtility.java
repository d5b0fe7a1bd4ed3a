// Stand-in for the speech SDK's SpeechUtility (the SDK and its cloud are not served here): it
// holds the parameters it is created with.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static String params;

    public static SpeechUtility createUtility(Context context, String params) {
        SpeechUtility.params = params;
        return new SpeechUtility();
    }
}

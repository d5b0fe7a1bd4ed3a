// Stand-in for the speech SDK's VoiceWakeuper (the SDK and its cloud are not served here): it
// holds the parameters it is given and never wakes.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

public class VoiceWakeuper {

    private static VoiceWakeuper wakeuper;

    private final HashMap<String, String> params = new HashMap<>();

    public static VoiceWakeuper createWakeuper(Context context, InitListener listener) {
        wakeuper = new VoiceWakeuper();
        return wakeuper;
    }

    public static VoiceWakeuper getWakeuper() {
        return wakeuper;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public void destroy() {
        wakeuper = null;
    }
}

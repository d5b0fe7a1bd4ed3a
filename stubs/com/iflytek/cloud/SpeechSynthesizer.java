// Stand-in for the speech SDK's SpeechSynthesizer (the SDK, its cloud and the speaker are not
// served here). startSpeaking posts onSpeakBegin on the main looper, then onCompleted once the
// text's speaking time (200 ms a character) has passed, and keeps the text it last spoke and the
// parameters it is given.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SpeechSynthesizer {

    private static SpeechSynthesizer synthesizer;

    private final HashMap<String, String> params = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String spokenText;

    private boolean speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        synthesizer = new SpeechSynthesizer();
        listener.onInit(ErrorCode.SUCCESS);
        return synthesizer;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /**
     * No onBufferProgress or onSpeakProgress is sent here, whereas the SDK reports both while it
     * synthesizes and speaks.
     */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        spokenText = text;
        speaking = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speaking = false;
                listener.onCompleted(null);
            }
        }, text.length() * 200L);
        return ErrorCode.SUCCESS;
    }

    public String getSpokenText() {
        return spokenText;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}

// Stand-in for the speech SDK's SpeechRecognizer (the SDK, its cloud and the microphone are not
// served here). startListening keeps the listener; the microphone's part is the static hear call,
// which a test or the start makes with the words heard.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {

    private static SpeechRecognizer recognizer;

    private final HashMap<String, String> params = new HashMap<>();

    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        recognizer = new SpeechRecognizer();
        listener.onInit(ErrorCode.SUCCESS);
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listener != null;
    }

    public void destroy() {
        listener = null;
    }

    /**
     * The microphone hears words, or with null or empty words hears nothing, and ends the
     * listening. The words come as one result in the recognizer's JSON form.
     */
    public static void hear(String words) throws JSONException {
        RecognizerListener listener = recognizer.listener;
        recognizer.listener = null;
        if (words == null || words.isEmpty()) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
            return;
        }
        listener.onBeginOfSpeech();
        listener.onVolumeChanged(words.length(), new byte[0]);
        JSONObject word = new JSONObject().put("w", words);
        JSONObject entry = new JSONObject().put("cw", new JSONArray().put(word));
        JSONObject result = new JSONObject().put("sn", 1).put("ls", true)
                .put("ws", new JSONArray().put(entry));
        listener.onResult(new RecognizerResult(result.toString()), true);
        listener.onEndOfSpeech();
    }
}

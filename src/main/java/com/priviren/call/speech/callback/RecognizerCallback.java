/*
 * Listener for the stages of one recognition session, from speech start to result or error.
 */
package com.priviren.call.speech.callback;

public interface RecognizerCallback {

    void onBeginSpeech();

    void onVolumeChanged(int volume, byte[] data);

    void onResult(String question);

    void onEndSpeech();

    void onError();
}

package com.priviren.call.speech.callback;

/**
 * Follows the synthesizer: onDing runs once the speech has completed.
 */
public interface DingCallback {

    /**
     * All four methods are abstract, so an implementer must define each one, even if empty.
     */
    void onStart();

    void onError();

    void onStop();

    void onDing();
}

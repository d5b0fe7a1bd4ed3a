/*
 * Single-method listener that receives one answer string.
 */
package com.priviren.call.speech.callback;

public interface AnswerCallback {

    void onAnswer(String answer);
}

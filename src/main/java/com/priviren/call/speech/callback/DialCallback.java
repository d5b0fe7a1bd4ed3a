/*
 * Single-method listener that receives a phone string to dial.
 */
package com.priviren.call.speech.callback;

public interface DialCallback {

    void onDial(String phone);
}

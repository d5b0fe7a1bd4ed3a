/*
 * Declares no methods; it is usable only as a marker type.
 */
package com.priviren.call.speech.callback;

public interface EmptyCallback {
}

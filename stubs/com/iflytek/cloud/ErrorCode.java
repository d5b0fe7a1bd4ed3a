// Stand-in for the speech SDK's error codes (the SDK and its cloud are not served here).
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;

    // No speech was heard.
    public static final int MSP_ERROR_NO_DATA = 10118;
}

// Stand-in for the speech SDK's InitListener (the SDK and its cloud are not served here).
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}

// Stand-in for the speech SDK's parameter names (the SDK and its cloud are not served here).
package com.iflytek.cloud;

public class SpeechConstant {

    public static final String ENGINE_MODE = "engine_mode";

    public static final String MODE_MSC = "msc";

    public static final String FORCE_LOGIN = "force_login";

    public static final String IVW_RES_PATH = "ivw_res_path";
}

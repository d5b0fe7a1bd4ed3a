// Stand-in for the speech SDK's ResourceUtil (the SDK and its cloud are not served here).
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE { assets }

    /**
     * The path of a resource as "type|path", for example "assets|ivw/1234.jet".
     */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type.name() + "|" + path;
    }
}

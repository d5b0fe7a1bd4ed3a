/*
 * Shared constants: the external storage root path, read once when the interface is first
 * initialized, and seven spoken prompt lines.
 */
package com.priviren.call.util;

import android.os.Environment;

/**
 * 语音通话常量工具类
 */
public interface VoiceConstants {

    public static final String storagePath= Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    public static final String[] voicePrompts = {
        "嗨！我是星语通讯助手，为您提供语音拨号服务。",
        "放心，有我在，不再怕电话本丢了。",
        "联系客服，直接说公司名称就好。",
        "嗨，你想打给谁呢？",
        "云备份之后，只需说要呼叫的名字就好啦。",
        "你可以说：打电话给工商银行",
        "如果忘了对方机器人名，可以先查找，说：查找工商银行"
    };
}

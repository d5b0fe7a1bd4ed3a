/*
 * Wraps the speech SDK's recognizer, synthesizer and wakeup engine behind simple callback
 * interfaces, and sends recognized questions to a chat service. The constructor sets up the SDK
 * utility first, then creates the three engines. startListening and startSpeaking each wrap the
 * caller's callback in a fresh SDK listener. askQuestion runs the network request on a worker
 * thread and handles the JSON reply on the calling thread: it reports the answer, dials when the
 * answer is a number in the dial domain, then speaks it. destroy releases the engines.
 */
package com.priviren.call.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priviren.call.speech.callback.AnswerCallback;
import com.priviren.call.speech.callback.DialCallback;
import com.priviren.call.speech.callback.DingCallback;
import com.priviren.call.speech.callback.RecognizerCallback;
import com.priviren.call.speech.parser.ResultFormatter;
import com.priviren.call.util.AppUtil;
import com.priviren.identity.InstallationId;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechManager {

    private String uuid;

    private String username;

    // 语音识别器
    private SpeechRecognizer recognizer;

    // 语音合成器
    private SpeechSynthesizer synthesizer;

    // 语音唤醒器
    private VoiceWakeuper wakeuper;

    private String appId;

    private String tag;

    private Context context;

    // 自动登录
    private boolean autoLogin = true;

    /**
     * The utility is created before the engine factories that follow. The tag is the context's
     * simple class name, such as MainActivity, and init results arrive later through the two
     * InitListeners, which only log failures.
     */
    public SpeechManager(Context context, String appId, String username) {
        this.context = context;
        this.appId = appId;
        this.uuid = InstallationId.getId(context);
        this.username = username;
        // 取得类名标识
        this.tag = context.getClass().getSimpleName();

        // 初始化 SpeechUtility
        initSpeechUtility(appId, autoLogin);

        // 初始化语音识别器, 提供创建识别器实例方法
        recognizer = SpeechRecognizer.createRecognizer(this.context, asrInitListener);
        // 初始化语音合成器
        synthesizer = SpeechSynthesizer.createSynthesizer(this.context, ttsInitListener);
        // 初始化语音唤醒器
        wakeuper = VoiceWakeuper.createWakeuper(this.context, null);
        // createWakeuper can return null; the wakeup resource path is then not set, and only a log
        // line records it.
        if (wakeuper != null) {
            wakeuper.setParameter(
                SpeechConstant.IVW_RES_PATH,
                getWakeupResourcePath()
            );
        } else {
            Log.d(tag, "唤醒未初始化");
        }
    }

    /**
     * 创建合成器回调处理
     */
    private SynthesizerListener createSynthesizerListener(final DingCallback callback) {
        // Maps synthesizer events onto the callback: begin and resume call onStart, pause calls
        // onStop, and a completion without error calls onDing. A completion with an error is only
        // logged, so onDing does not fire for it. callback must be non-null.
        return new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                callback.onStart();
            }

            @Override
            public void onSpeakPaused() {
                callback.onStop();
            }

            @Override
            public void onSpeakResumed() {
                callback.onStart();
            }

            @Override
            public void onSpeakProgress(int arg0, int arg1, int arg2) {
            }

            @Override
            public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
            }

            @Override
            public void onCompleted(SpeechError error) {
                if (error == null) {
                    callback.onDing();
                } else {
                    Log.d(tag, error.getPlainDescription(true));
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        };
    }

    /**
     * Builds appid=<appId>,<ENGINE_MODE>=<MODE_MSC>, adding ,<FORCE_LOGIN>=true only when
     * autoLogin is false. The constructor passes the field, which starts true.
     */
    private void initSpeechUtility(String appId, boolean autoLogin) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("appid=" + appId);
        buffer.append(",");
        buffer.append(SpeechConstant.ENGINE_MODE + "=" + SpeechConstant.MODE_MSC);
        if (!autoLogin) {
            buffer.append(",");
            buffer.append(SpeechConstant.FORCE_LOGIN + "=true");
        }
        SpeechUtility.createUtility(context, buffer.toString());
    }

    /**
     * 合成器的初始化监听器。
     */
    private InitListener ttsInitListener = new InitListener() {
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                Log.d(tag, "初始化失败,错误码：" + code);
            }
        }
    };

    private InitListener asrInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(tag, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                Log.d(tag, "初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 创建识别器回调处理
     */
    private RecognizerListener createRecognizerListener(final RecognizerCallback callback) {
        return new RecognizerListener() {
            // Each startListening call gets its own listener, so these buffers start empty for
            // each session and never mix results from separate sessions.
            StringBuffer resultBuffer = new StringBuffer();
            HashMap<String, String> resultMap = new LinkedHashMap<String, String>();

            @Override
            public void onBeginOfSpeech() {
                callback.onBeginSpeech();
            }

            @Override
            public void onEndOfSpeech() {
                callback.onEndSpeech();
            }

            @Override
            public void onError(SpeechError error) {
                Log.d(tag, error.getPlainDescription(true));
                callback.onError();
            }

            @Override
            public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
            }

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                Log.d(tag, "result:" + result.getResultString());

                // Partial results are keyed by their sn value and rebuilt in insertion order on
                // every call. Example: sn 1 gives "call", then sn 2 gives " Tom", so the buffer
                // becomes "call Tom". A repeated sn replaces its piece in place, and only the
                // final text (isLast) is reported.
                String ret = ResultFormatter.format(result.getResultString());
                String sn = null;
                try {
                    JSONObject object = new JSONObject(result.getResultString());
                    // optString gives an empty string when sn is absent. If parsing throws, sn
                    // stays null and the piece is stored under a null key, which LinkedHashMap
                    // accepts.
                    sn = object.optString("sn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resultMap.put(sn, ret);

                resultBuffer = new StringBuffer();
                for (String key : resultMap.keySet()) {
                    resultBuffer.append(resultMap.get(key));
                }

                if (isLast) {
                    callback.onResult(resultBuffer.toString());
                }
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                callback.onVolumeChanged(volume, data);
            }
        };
    }

    /**
     * Resolves assets/ivw/<appId>.jet into the path form the SDK takes for wakeup resources.
     */
    private String getWakeupResourcePath() {
        //读取ivw/后面资源文件名appId.jet
        return ResourceUtil.generateResourcePath(
            this.context,
            ResourceUtil.RESOURCE_TYPE.assets,
            "ivw/" + appId + ".jet"
        );
    }

    /**
     * Returns the SDK's status code; recognition events arrive later through the callback.
     */
    public int startListening(RecognizerCallback callback) {
        return recognizer.startListening(createRecognizerListener(callback));
    }

    public int startSpeaking(String text, DingCallback callback) {
        return synthesizer.startSpeaking(text, createSynthesizerListener(callback));
    }

    /**
     * A blocking HTTPS POST, so it must run off the main thread; askQuestion calls it from a
     * worker thread. The body is {"uuid":…, "question":…}, plus "username" when set. Returns the
     * parsed JSON reply, or null if connecting, sending, reading or parsing throws.
     */
    public JSONObject requestAnswer(String questionText) {
        JSONObject object = new JSONObject();
        try {
            object.put("uuid", this.uuid);
            object.put("question", questionText);
            if (this.username != null) {
                object.put("username", this.username);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = object.toString();

        OutputStream os = null;
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            URL url = new URL("https://www.voice-assistant.example/dial/chat/info");
            conn = (HttpURLConnection) url.openConnection();
            // 允许输出和输入
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 设置请求方式为POST
            conn.setRequestMethod("POST");
            // 不使用缓存
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.connect();
            // 获取URLConnection对象对应的输出流
            os = new DataOutputStream(conn.getOutputStream());
            // 发送请求参数
            os.write(param.getBytes());
            // flush输出流的缓冲
            os.flush();
            os.close();

            // 定义BufferedReader输入流来读取URL的响应
            reader = new BufferedReader(
                new InputStreamReader(conn.getInputStream())
            );
            StringBuffer resultBuffer = new StringBuffer("");
            String line = "";
            // Response lines are joined without their line breaks before JSON parsing.
            while ((line = reader.readLine()) != null) {
                resultBuffer.append(
                    new String(line.getBytes(), "utf-8")
                );
            }
            reader.close();
            conn.disconnect();
            result = new JSONObject(resultBuffer.toString());
        } catch (Exception e) {
            Log.d(tag, e.toString());
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the connection is released even when an
            // exception skipped the earlier disconnect.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Fetches the wakeup singleton instead of using the field, and stops any speech output before
     * destroying the recognizer.
     */
    public void destroy() {
        wakeuper = VoiceWakeuper.getWakeuper();
        if (wakeuper != null) {
            wakeuper.destroy();
        }
        if (recognizer != null) {
            stopSpeaking();
            recognizer.destroy();
        }
        if (synthesizer != null) {
            synthesizer.destroy();
        }
    }
    
    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, normally the main thread, where the reply is then handled. dingCallback
     * must be non-null. dialCallback must also be non-null whenever the reply's domain is the dial
     * domain and the answer is all digits.
     */
    public void askQuestion(final String questionText,final DingCallback dingCallback,
                            final AnswerCallback answerCallback,final DialCallback dialCallback){
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // 进行UI操作
                JSONObject json = (JSONObject) msg.obj;
                String answer = null;
                String domain = null;

                // A null response (network or parse failure) or one without an answer becomes a
                // fixed retry prompt. If domain is missing, the JSON error is logged and the field
                // stays null.
                if (json == null || json.isNull("answer")) {
                    answer = "没听清，请再说一遍";
                } else {
                    try {
                        answer = json.getString("answer");
                        domain = json.getString("domain");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(answerCallback != null){
                    answerCallback.onAnswer(answer);
                }

                if (domain != null) {
                    // Dials only when domain equals the dial label and the answer is all digits:
                    // an answer of 10086 dials, while "Call 10086" does not.
                    if (domain.equals("打电话") && AppUtil.isNumeric(answer)) {
                        dialCallback.onDial(answer);
                    }
                }
                // The answer is spoken in every case, including the retry prompt, after <br/> tags
                // become line breaks.
                synthesizer.startSpeaking(AppUtil.formatText(answer), createSynthesizerListener(dingCallback));
            }
        };

        new Thread() {
            @Override
            public void run() {
                // Runs requestAnswer off the calling thread. A null result is still posted, so the
                // handler speaks the retry prompt.
                Message m = new Message();
                m.obj = requestAnswer(questionText);
                handler.sendMessage(m);
            }
        }.start();
    }

    public void setRecognizerParameter(String key, String value) {
        recognizer.setParameter(key, value);
    }

    public void stopSpeaking() {
        synthesizer.stopSpeaking();
    }

    public void setSynthesizerParameter(String key, String value) {
        synthesizer.setParameter(key, value);
    }
}

/*
 * Runs a voice chat screen: a spoken welcome, then a loop of listening, showing the recognized
 * question, asking the speech service, showing its reply, and placing a phone call when the
 * service asks for one. On the first resume it picks a welcome prompt by rotating through
 * VoiceConstants.voicePrompts with a stored start counter, shows it without saving it and speaks
 * it with dingCallback. Each ding loads a sound into the SoundPool, and onLoadComplete plays it
 * and starts listening again 500 ms later. Questions (type 1) and answers (type 2) go into the
 * messages list that ChatAdapter renders, and are saved to MessageStore on background threads.
 * Pull-to-refresh puts older records from the store at the top.
 */
package com.priviren.call.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.priviren.call.R;
import com.priviren.call.adapter.ChatAdapter;
import com.priviren.call.custom.SubMenuPopup;
import com.priviren.call.db.MessageStore;
import com.priviren.call.model.CallRecord;
import com.priviren.call.prefs.PreferenceHelper;
import com.priviren.call.speech.SpeechManager;
import com.priviren.call.speech.callback.AnswerCallback;
import com.priviren.call.speech.callback.DialCallback;
import com.priviren.call.speech.callback.DingCallback;
import com.priviren.call.speech.callback.EmptyCallback;
import com.priviren.call.speech.callback.RecognizerCallback;
import com.priviren.call.speech.view.VoiceRecognizer;
import com.priviren.call.util.AppUtil;
import com.priviren.call.util.DensityUtils;
import com.priviren.call.util.VoiceConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatActivity extends AppCompatActivity implements SoundPool.OnLoadCompleteListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = ChatActivity.class.getSimpleName();
    private MessageStore chatHistory;
    private ImageView menuButton;
    private ImageView voiceButton;
    private RecyclerView messageList;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private SubMenuPopup menuPopup;

    private ChatAdapter messageAdapter;
    private Toast toast;

    private boolean pending = false;
    /**
     * Shared by reference with ChatAdapter, which reads it directly. The oldest record is at index
     * 0 and the newest at the end: addMessage appends and onRefresh inserts at the front.
     */
    private List<CallRecord> messages = new ArrayList<>();

    private SoundPool soundPool;
    private SpeechManager speechClient;
    private VoiceRecognizer recognizer;

    /**
     * Read from "app_start_count" in onCreate. On the first resume it picks the welcome prompt,
     * and the stored counter becomes this value plus one.
     */
    private int startCount;
    private PreferenceHelper settings;

    /**
     * Only onDing acts. The ding sample is played and listening restarted from onLoadComplete once
     * loading finishes.
     */
    private DingCallback dingCallback = new DingCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDing() {
            // SoundPool loads asynchronously, so the sound isn't played here but in onLoadComplete
            // when the sample is ready.
            soundPool.load(ChatActivity.this, R.raw.ding, 1);
        }
    };

    /**
     * Each answer from the speech service is shown as a robot message (type 2) and saved to the
     * store.
     */
    private AnswerCallback sendCallback = new AnswerCallback() {
        @Override
        public void onAnswer(String answer) {
            CallRecord message = new CallRecord(answer, 2);
            addMessage(message, true);
        }
    };

    private DialCallback phoneCallback = new DialCallback() {
        @Override
        public void onDial(String phone) {
            voiceButton.setEnabled(true);

            // Kept in a field because, when CALL_PHONE has not been granted yet, the call is
            // placed later from onRequestPermissionsResult with request code 1.
            phoneNumber = phone;
            dialPhone(phoneNumber);
        }
    };

    /**
     * Drives the recognizer overlay while the speech client listens, and turns each final result
     * into a user message and a new question.
     */
    private RecognizerCallback voiceCallback = new RecognizerCallback() {
        @Override
        public void onBeginSpeech() {
            recognizer.showListening();
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // For a non-negative volume, volume % 3 gives a level from 0 to 2. For example, 7
            // becomes 1.
            recognizer.setVolumeLevel(volume % 3);
        }

        @Override
        public void onResult(String question) {
            CallRecord message = new CallRecord(question, 1);
            addMessage(message, true);

            // All three callbacks go out with the question, so the reply, the ding that restarts
            // listening, and a dial request all branch from here.
            speechClient.askQuestion(question, dingCallback, sendCallback, phoneCallback);
        }

        @Override
        public void onEndSpeech() {
            recognizer.hideListening();
        }

        @Override
        public void onError() {
            // Undoes the disable from the voice button's click, so the user can try again.
            voiceButton.setEnabled(true);
        }
    };

    private EmptyCallback emptyCallback = new EmptyCallback() {
    };

    /**
     * Each save runs on its own new thread, so the UI thread doesn't wait on the store. The order
     * of two saves is not fixed.
     */
    private void saveInBackground(final CallRecord message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                chatHistory.saveMessage(message);
            }
        }).start();
    }

    /**
     * The storage flag is false only for the welcome prompt, which is shown but never persisted.
     * The whole list is re-notified and scrolled to the newest item.
     */
    private void addMessage(CallRecord message, boolean storage) {
        messages.add(message);
        messageAdapter.notifyDataSetChanged();
        messageList.smoothScrollToPosition(messages.size() - 1);

        if (storage) {
            saveInBackground(message);
        }
    }

    /**
     * Reuses the single Toast built in initViews and only replaces its text.
     */
    private void showToast(String text) {
        toast.setText(text);
        toast.show();
    }

    private String phoneNumber;

    /**
     * Without CALL_PHONE this only requests the permission (code 1). The call itself then starts
     * from onRequestPermissionsResult.
     */
    private void dialPhone(String phone) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            startCall(phone);
        }
    }

    private void startCall(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The number is appended as-is, so "12345" becomes "tel:12345".
            intent.setData(Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs setContentView to have run first. The adapter is built on the same messages list the
     * activity mutates.
     */
    private void initViews() {
        this.menuButton = this.findViewById(R.id.submenu);
        this.voiceButton = this.findViewById(R.id.iv_voice);
        this.messageList = this.findViewById(R.id.message_recycle_view);
        this.refreshLayout = this.findViewById(R.id.swipe_refresh_layout);
        this.refreshLayout.setOnRefreshListener(this);

        this.toast = Toast.makeText(ChatActivity.this, "", Toast.LENGTH_SHORT);

        this.messageAdapter = new ChatAdapter(this, messages);
        this.messageAdapter.setListener(new ChatAdapter.ClickListener() {
            @Override
            public void onRobotMessageClick() {
                // Tapping a robot bubble cuts off the spoken reply and lets the user speak again.
                speechClient.stopSpeaking();
                voiceButton.setEnabled(true);
            }
        });
        this.layoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
        this.messageList.setLayoutManager(layoutManager);
        this.messageList.setAdapter(messageAdapter);

        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once with a 100×120 dp size and reused on later taps.
                if (menuPopup == null) {
                    menuPopup = new SubMenuPopup(
                            ChatActivity.this,
                            DensityUtils.dpToPx(ChatActivity.this, 100),
                            DensityUtils.dpToPx(ChatActivity.this, 120)
                    );
                }

                // The focus listener is set again on every tap. Losing focus closes the popup,
                // which depends on setFocusable(true) below.
                menuPopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            menuPopup.dismiss();
                        }
                    }
                });

                menuPopup.setFocusable(true);
                menuPopup.showAsDropDown(v, 0, 2);
                menuPopup.update();
            }
        });

        this.voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while listening so a second tap can't start another session. It is
                // enabled again by onError, a dial request, a robot-bubble tap or a later resume.
                voiceButton.setEnabled(false);
                speechClient.startListening(voiceCallback);
            }
        });
    }

    private void requestRecordPermission() {
        if (ContextCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2. A denial finishes the activity in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared at once because the store is read synchronously below.
        refreshLayout.setRefreshing(false);

        // This is the index of the newest record, passed to getMessages as its start point.
        int startId = messages.size() - 1;
        List<CallRecord> newMessages = chatHistory.getMessages(startId);
        if (newMessages == null || newMessages.size() == 0) {
            return;
        } else {
            // Reverse, append, reverse puts the loaded records in front, in reverse order. For
            // example, [a,b,c] plus [x,y] becomes [c,b,a,x,y] and then [y,x,a,b,c].
            Collections.reverse(messages);
            messages.addAll(newMessages);
            Collections.reverse(messages);

            messageAdapter.notifyDataSetChanged();
            // Keeps the old top row in view. With 3 shown and 2 loaded, size 5 minus startId 2
            // minus 1 gives position 2, which is a.
            messageList.scrollToPosition(messages.size() - startId - 1);
        }
    }

    public void gotoContactCloud(View view) {
        this.startActivity(new Intent(this, WebActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with data is handled. Its voiceCode extra replaces the voice_name
        // set in onCreate.
        if (requestCode == 0) {
            if (data != null) {
                this.speechClient.setSynthesizerParameter("voice_name", data.getStringExtra("voiceCode"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_chat);

        this.settings = PreferenceHelper.getInstance(this);
        this.startCount = settings.getInt("app_start_count", 0);
        this.speechClient = new SpeechManager(ChatActivity.this, "YOUR_APP_ID", "YOUR_ACCOUNT_ID");
        this.speechClient.setRecognizerParameter("vad_bos", "10000");
        this.speechClient.setSynthesizerParameter("voice_name", "xiaoqi");
        // The store, recognizer and sound pool must exist before initViews and onResume, which use
        // them.
        this.chatHistory = MessageStore.getInstance(this);
        this.recognizer = new VoiceRecognizer(this);

        // 兼容性代码
        if (AppUtil.isLollipopOrLater()) {
            this.soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        this.soundPool.setOnLoadCompleteListener(this);
        this.initViews();
        this.requestRecordPermission();
    }

    @Override
    protected void onDestroy() {
        if (speechClient != null) {
            speechClient.destroy();
        }
        // The delayed restart in onLoadComplete checks isDestroyed, so it won't start listening
        // after this teardown.
        soundPool.release();

        super.onDestroy();
    }

    @Override
    public void onLoadComplete(SoundPool sp, int sampleId, int status) {
        // Plays at full left and right volume, priority 1, no loop, normal rate.
        sp.play(sampleId, 1, 1, 1, 0, 1);

        // The Handler posts to the main thread. The 500 ms delay lets the ding play before the
        // microphone opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    speechClient.startListening(voiceCallback);
                }
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any speech once the screen is no longer in the foreground.
        speechClient.stopSpeaking();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is RECORD_AUDIO from requestRecordPermission, and the screen can't run without
        // it. Code 1 is CALL_PHONE from dialPhone.
        if (requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        } else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCall(phoneNumber);
            } else {
                showToast("请到设置中开启拨号权限");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Makes the welcome play only on the first resume after creation.
     */
    private boolean firstResume = true;

    @Override
    protected void onResume() {
        super.onResume();

        if (firstResume) {
            // The button stays disabled during the welcome. The ding after it starts listening on
            // its own.
            voiceButton.setEnabled(false);
            firstResume = false;

            int count = VoiceConstants.voicePrompts.length;
            // The counter cycles through the prompts. With 3 prompts and startCount 7, 7 % 3 = 1
            // picks the second one, and 8 is stored.
            String welcome = VoiceConstants.voicePrompts[startCount % count];

            settings.putInt("app_start_count", startCount + 1);
            CallRecord message = new CallRecord(welcome, 2);
            this.addMessage(message, false);
            speechClient.startSpeaking(welcome, dingCallback);
        } else {
            voiceButton.setEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause has already done the same stop. Repeating it here covers a stop that follows a
        // pause.
        speechClient.stopSpeaking();
    }
}

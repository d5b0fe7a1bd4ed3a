package com.priviren.call.speech.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.priviren.call.R;

/**
 * The listening indicator: a dialog with one image of the microphone level.
 */
public class VoiceRecognizer extends Dialog {

    private ImageView volumeView;

    public VoiceRecognizer(Context context) {
        super(context, R.style.mdialog);
        setContentView(R.layout.voice_recognizer);
        // The view is looked up after setContentView, because before that it does not exist and
        // findViewById returns null.
        volumeView = findViewById(R.id.volume);
    }

    public void showListening() {
        show();
    }

    public void hideListening() {
        dismiss();
    }

    /**
     * Shows the image of level 0, 1 or 2 from the level-list drawable.
     */
    public void setVolumeLevel(int level) {
        volumeView.setImageLevel(level);
    }
}

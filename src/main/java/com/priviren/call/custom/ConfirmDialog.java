/*
 * A themed confirmation dialog with either a yes/no pair or a single commit button. Callers set
 * the message, button texts and listeners before show(). On first show, onCreate inflates the
 * layout, binds the views, copies the stored texts in and attaches click handlers. Those handlers
 * forward to whichever listener is set at click time. Setting commit text switches the dialog to
 * one-button mode and hides yes and no.
 */
package com.priviren.call.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priviren.call.R;

public class ConfirmDialog extends Dialog {

    private Button yesButton;

    private Button noButton;

    private Button commitButton;

    private TextView messageView;

    private String message;

    private YesListener yesListener;

    private NoListener noListener;

    private CommitListener commitListener;

    private String yesText;

    private String noText;

    private String commitText;

    public ConfirmDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    /**
     * Needs the my_dialog layout to hold the yes, no, commit and message ids. findViewById finds
     * nothing before setContentView, so this runs only from onCreate, after the layout is set.
     */
    private void bindViews() {
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        commitButton = findViewById(R.id.commit);
        messageView = findViewById(R.id.message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Runs once from onCreate, so texts set after the dialog is first shown are not applied. A
     * null field keeps the layout's own text. Example: after setCommitButton("OK", l), only the
     * commit button is visible; with no commit text, yes and no are visible and commit is gone.
     */
    private void updateViews() {
        if (message != null) {
            messageView.setText(message);
        }
        if (yesText != null) {
            yesButton.setText(yesText);
        }
        if (noText != null) {
            noButton.setText(noText);
        }
        if (commitText != null) {
            commitButton.setText(commitText);
            commitButton.setVisibility(View.VISIBLE);
            yesButton.setVisibility(View.GONE);
            noButton.setVisibility(View.GONE);
        } else {
            commitButton.setVisibility(View.GONE);
            yesButton.setVisibility(View.VISIBLE);
            noButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null text keeps any earlier text, while a null listener clears the listener, so a click
     * then does nothing.
     */
    public void setCommitButton(String text, CommitListener listener) {
        if (text != null) {
            commitText = text;
        }
        commitListener = listener;
    }

    public void setYesButton(String text, YesListener listener) {
        if (text != null) {
            yesText = text;
        }
        yesListener = listener;
    }

    public void setNoButton(String text, NoListener listener) {
        if (text != null) {
            noText = text;
        }
        noListener = listener;
    }

    /**
     * Each handler reads its listener field at click time, so a listener set after show still
     * takes effect. Nothing here dismisses the dialog, so a listener must call dismiss to close
     * it.
     */
    private void bindClickListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yesListener != null) {
                    yesListener.onYes();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noListener != null) {
                    noListener.onNo();
                }
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commitListener != null) {
                    commitListener.onCommit();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dialog);
        bindViews();
        updateViews();
        bindClickListeners();
    }

    public interface YesListener {
        public void onYes();
    }

    public interface NoListener {
        public void onNo();
    }

    public interface CommitListener {
        public void onCommit();
    }
}

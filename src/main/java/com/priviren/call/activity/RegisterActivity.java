/*
 * Logs in with a username and password on a worker thread and returns the boolean result to the
 * main thread through a Handler. The click disables the login button and shows a loading dialog,
 * and the thread calls AccountService.login and posts the result. On success, the username is
 * stored in the "first_pref" preferences and ChatActivity replaces this screen. On failure, an
 * alert is shown, and its OK button re-enables login. close skips login and opens ChatActivity
 * directly.
 */
package com.priviren.call.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.priviren.call.R;
import com.priviren.call.custom.LoadingDialog;
import com.priviren.identity.AccountService;

public class RegisterActivity extends Activity {

    private Button loginButton;
    private EditText usernameInput;
    private EditText passwordInput;

    private LoadingDialog loadingDialog;

    /**
     * Built during construction on the main thread, so handleMessage runs there and may touch
     * views and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A screen destroyed during the login has no window left for its dialogs.
            if (isDestroyed()) {
                return;
            }
            // The obj is the Boolean boxed by the login thread.
            boolean result = (Boolean) msg.obj;
            dismissLoading();

            if (result) {
                loginButton.setEnabled(true);

                saveUsername();
                Intent intent = new Intent(RegisterActivity.this, ChatActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the chat doesn't
                // return to login.
                finish();
            } else {
                new AlertDialog.Builder(RegisterActivity.this)
                        .setMessage("账号或密码错误")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginButton.setEnabled(true);
                            }
                        })
                        .show();
            }
        }
    };

    private void saveUsername() {
        // commit writes to disk synchronously.
        SharedPreferences preferences = this.getSharedPreferences("first_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", usernameInput.getText().toString());
        editor.commit();
    }

    /**
     * Each call creates a new dialog, and dismissLoading closes only the most recent one.
     */
    private void showLoading(String text) {
        loadingDialog = new LoadingDialog(RegisterActivity.this, R.style.mdialog);
        loadingDialog.setLoadingText(text);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void close(View view) {
        startActivity(new Intent(this, ChatActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_register);

        loginButton = this.findViewById(R.id.login);
        usernameInput = this.findViewById(R.id.username);
        passwordInput = this.findViewById(R.id.password);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the thread starts so repeated taps can't run parallel logins. It
                // is re-enabled on success or from the error alert.
                loginButton.setEnabled(false);
                showLoading("登录中");

                new Thread() {
                    @Override
                    public void run() {
                        // Blocks only this worker thread, not the UI thread.
                        boolean result = AccountService.login(usernameInput.getText().toString(), passwordInput.getText().toString());

                        // The result travels as msg.obj with no what code, since this Handler
                        // handles only login results.
                        Message msg = new Message();
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        });
    }
}

/*
 * A popup menu tied to an Activity, with entries for the voice-people screen, an about dialog and
 * logout. Clicks come back to onClick, which dismisses the popup before acting. The about and
 * logout actions build ConfirmDialog instances. Logout clears the stored username and sends the
 * user to RegisterActivity. The logout entry is hidden when the popup is built.
 */
package com.priviren.call.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priviren.call.R;
import com.priviren.call.activity.RegisterActivity;
import com.priviren.call.activity.VoicePeopleActivity;

public class SubMenuPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;

    public SubMenuPopup(Activity activity, int width, int height) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popwin_submenu, null);
        TextView tvVoice = view.findViewById(R.id.tv_voice);
        TextView tvAbout = view.findViewById(R.id.tv_about);
        TextView tvLogout = view.findViewById(R.id.tv_logout);
        tvLogout.setVisibility(View.GONE);
        tvVoice.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

        setContentView(view);
        setWidth(width);
        setHeight(height);
        setAnimationStyle(R.style.AnimTools);
        // Gives the popup a transparent background so only the inflated layout is drawn.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_voice:
                dismiss();
                Intent intent = new Intent();
                intent.setClass(activity,VoicePeopleActivity.class);
                // Request code 0; the result goes to the host activity's onActivityResult, not to
                // this popup.
                activity.startActivityForResult(intent, 0);
                break;
            case R.id.tv_about:
                dismiss();
                showAboutDialog();
                break;
            case R.id.tv_logout:
                dismiss();
                showLogoutDialog();
                break;
        }
    }

    private void showAboutDialog() {
        // Commit-only mode: setting commit text hides yes and no, and the commit listener closes
        // the dialog itself.
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        String version = "当前版本 1.0";
        String aiText = "语音技术由科大讯飞提供";
        dialog.setMessage(version + "\n" + aiText);
        dialog.setCommitButton("我知道了",
            new ConfirmDialog.CommitListener() {
                @Override
                public void onCommit() {
                    dialog.dismiss();
                }
            }
        );
        dialog.show();
    }

    private void showLogoutDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("您确定要退出当前账号？");
        dialog.setNoButton("取消", new ConfirmDialog.NoListener() {
            @Override
            public void onNo() {
                dialog.dismiss();
            }
        });
        dialog.setYesButton("确定", new ConfirmDialog.YesListener() {
            @Override
            public void onYes() {
                // The dialog is dismissed before logout finishes the activity it belongs to.
                dialog.dismiss();
                logout();
            }
        });
        dialog.show();
    }

    /**
     * Writes an empty username to the first_pref file rather than removing the key. commit writes
     * synchronously before RegisterActivity starts and the current activity finishes. This file is
     * separate from the priviren_call file that PreferenceHelper uses.
     */
    private void logout() {
        SharedPreferences preferences = activity.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", "");
        editor.commit();
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}

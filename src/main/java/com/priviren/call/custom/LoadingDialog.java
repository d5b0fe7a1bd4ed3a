/*
 * A dialog with no title that shows one text line from the dialog_view layout and is not cancelled
 * by outside touches. The view is built in the constructor, so setLoadingText works before or
 * after show.
 */
package com.priviren.call.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.priviren.call.R;

public class LoadingDialog extends Dialog {

    private TextView loadingText;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_view, null);
        // Title removal must be requested before content is set, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
        loadingText = view.findViewById(R.id.loading_text);
        setCanceledOnTouchOutside(false);
    }

    public void setLoadingText(String msg) {
        loadingText.setText(msg);
    }
}

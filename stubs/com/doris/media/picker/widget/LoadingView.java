// Replacement for the media picker's LoadingView: a progress spinner, or a permission prompt with a button.
package com.doris.media.picker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Starts out showing the spinner.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar progressBar;
    private final LinearLayout permissionLayout;
    private final Button permissionButton;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        permissionLayout = new LinearLayout(context);
        permissionLayout.setOrientation(LinearLayout.VERTICAL);
        permissionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tip = new TextView(context);
        tip.setText("需要授予存储权限才能查看图片");
        tip.setTextColor(Color.GRAY);
        permissionLayout.addView(tip);
        permissionButton = new Button(context);
        permissionButton.setText("去授权");
        permissionLayout.addView(permissionButton);
        permissionLayout.setVisibility(GONE);
        addView(permissionLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        permissionLayout.setVisibility(GONE);
    }

    public void showPermission() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        permissionLayout.setVisibility(VISIBLE);
    }

    public void setPermissionBtnClickListener(View.OnClickListener listener) {
        permissionButton.setOnClickListener(listener);
    }
}

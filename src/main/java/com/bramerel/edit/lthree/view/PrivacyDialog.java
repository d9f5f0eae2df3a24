/*
 * Shows a first-run consent dialog and remembers agreement in a private SharedPreferences flag.
 * showPrivacy returns false at once when the flag is set; otherwise it builds a non-cancellable
 * dialog whose text holds two clickable spans that open PrivacyActivity. Only the agree button
 * stores the flag, and it does so before handing control to the listener.
 */
package com.bramerel.edit.lthree.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.activity.PrivacyActivity;

/**
 * The privacy dialog of the first start; once agreed it is not shown again.
 */
public class PrivacyDialog {
    private static final String PREF_NAME = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnClickBottomListener {
        // 点击同意
        void onPositiveClick();

        // 点击不同意
        void onNegtiveClick();
    }

    /**
     * Shows the dialog unless the user has agreed before. Returns true when it is shown; the
     * listener then decides what follows.
     */
    public static boolean showPrivacy(final Activity activity, final OnClickBottomListener listener) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        // Back presses and outside taps can't close it, so one of the two buttons must be chosen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_privacy);

        String appName = activity.getString(R.string.app_name);
        String privacy = "《隐私政策》";
        String agreement = "《用户协议》";
        String content = "欢迎使用" + appName + "！我们非常重视您的个人信息和隐私保护。在使用本应用前，请您仔细阅读"
                + agreement + "和" + privacy + "，了解我们如何收集、使用和保护您的信息。点击“同意”即表示您已阅读并同意上述内容。";
        SpannableString text = new SpannableString(content);
        setLink(text, content, privacy, activity, 0);
        setLink(text, content, agreement, activity, 1);
        TextView tvContent = dialog.findViewById(R.id.tv_privacy_content);
        tvContent.setText(text);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Disagreeing stores nothing, so the dialog comes back on the next call.
                listener.onNegtiveClick();
            }
        });
        dialog.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the listener runs, so a listener that calls
                // showPrivacy again gets false.
                preferences.edit().putBoolean(KEY_AGREED, true).apply();
                dialog.dismiss();
                listener.onPositiveClick();
            }
        });
        dialog.show();
        return true;
    }

    // 点击链接打开对应的协议页：0 隐私政策，1 用户协议
    private static void setLink(SpannableString text, String content, String link, final Activity activity, final int type) {
        // indexOf finds the first occurrence; each title appears once in content, so the span
        // covers exactly it. If a title were absent, start would be -1 and setSpan would throw.
        int start = content.indexOf(link);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(activity, type);
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

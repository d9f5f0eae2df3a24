// Replacement for the stickers of MagicShow's fork, written from the app's callers: the dialog that asks for a text.
package com.zero.magicshow.stickers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** An input field with 取消 and 确定; 确定 only reports to the listener, which decides whether to dismiss. */
public class TextInputDialog extends Dialog {
    public interface OnConfirmListener {
        void onConfirm(TextInputDialog dialog);
    }

    private EditText editText;
    private OnConfirmListener listener;

    public TextInputDialog(Context context) {
        super(context);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return editText == null ? null : editText.getText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        editText = new EditText(context);
        editText.setId(android.R.id.edit);
        editText.setHint("请输入文字");
        root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setId(android.R.id.button1);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this);
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);
    }
}

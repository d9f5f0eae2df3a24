/*
 * Runs the second tab, where four image buttons open ImageActivity with indexes 0 to 3, a "make"
 * button opens ShowActivity, and a "space" button opens a password-protected private album. A
 * click only records its choice in pendingIndex and calls showAdThenContinue; the action itself is
 * done later in continueAfterAd, which reads the index, acts on it and resets it to -1. The album
 * password lives in a PrefStore. The first visit shows a set-password dialog. Later visits show a
 * check dialog, and from there the user can open a reset dialog.
 */
package com.bramerel.edit.lthree.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.activity.AlbumPrivateActivity;
import com.bramerel.edit.lthree.activity.ImageActivity;
import com.bramerel.edit.lthree.activity.ShowActivity;
import com.bramerel.edit.lthree.ads.AdBaseFragment;
import com.bramerel.edit.lthree.blur.PrefStore;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class Tab2Frament extends AdBaseFragment {

    @BindView(R.id.img1)
    QMUIAlphaImageButton img1;

    private String prefName = "AlbumPrivate";
    /**
     * The key is built from the store name, so it is "AlbumPrivate_Password" inside the
     * "AlbumPrivate" store.
     */
    private String passwordKey = prefName + "_Password";
    private PrefStore passwordStore;

    /**
     * -1 means no action is waiting. onClick sets it to a value from 0 to 5, and the runnable in
     * continueAfterAd clears it after acting.
     */
    private int pendingIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab2;
    }

    @Override
    protected void initData() {
        // The store is created here, so the dispatch runnable and the dialogs can only read or
        // write the password after initData has run.
        passwordStore = new PrefStore(mContext, prefName);
    }

    @OnClick({R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.make, R.id.space})
    public void onClick(View view) {

        // Maps each view id to a fixed action: img1 to img4 give 0 to 3, make gives 4 and space
        // gives 5. An id not listed here leaves the earlier value in place.
        switch (view.getId()) {
            case R.id.img1:
                pendingIndex = 0;
                break;
            case R.id.img2:
                pendingIndex = 1;
                break;
            case R.id.img3:
                pendingIndex = 2;
                break;
            case R.id.img4:
                pendingIndex = 3;
                break;
            case R.id.make:
                pendingIndex = 4;
                break;
            case R.id.space:
                pendingIndex = 5;
                break;
        }
        // Nothing is opened here. continueAfterAd decides what to open from the pendingIndex just
        // set.
        showAdThenContinue();
    }

    @Override
    protected void continueAfterAd() {
        // The work is posted to img1's message queue, so the activity starts and dialogs are
        // created on the UI thread.
        img1.post(new Runnable() {
            @Override
            public void run() {
                // No click is waiting, so no screen or dialog opens.
                if (pendingIndex == -1) {
                    pendingIndex = -1;
                    return;
                }
                switch (pendingIndex) {
                    case 4:
                        startActivity(new Intent(mContext, ShowActivity.class));
                        break;
                    case 5:
                        // An empty or missing stored password sends the user to the set-password
                        // dialog first. Otherwise the stored value is passed to the check dialog
                        // for comparison.
                        String pw = passwordStore.getString(passwordKey, "");
                        if (!pw.isEmpty()) {
                            showCheckPasswordDialog(pw);
                        } else {
                            showSetPasswordDialog();
                        }
                        break;
                    default:
                        // Covers indexes 0 to 3, which are passed straight to ImageActivity. For
                        // example, img3 gives index 2.
                        ImageActivity.start(mContext, pendingIndex);
                        break;
                }
                // Clearing the index here means a later continueAfterAd with no new click does
                // nothing.
                pendingIndex = -1;
            }
        });
    }

    /**
     * Back and outside taps cannot close this dialog, so only its buttons close it: cancel, reset
     * (which opens the update dialog) and confirm. pw is the password read when the dialog opened,
     * and both the confirm and reset handlers compare against it.
     */
    private void showCheckPasswordDialog(String pw) {
        Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_album_private_check_password);
        View.OnClickListener onClickListener = v -> openUpdatePassword(dialog,pw,v);
        dialog.findViewById(R.id.qtv_check_password_update).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.qtv_check_password_cancel).setOnClickListener(v -> dialog.dismiss());
        EditText editText = dialog.findViewById(R.id.et_check_password);
        View.OnClickListener onClicklistener2 = v -> verifyPassword(editText, pw, dialog,v);
        dialog.findViewById(R.id.qtv_check_password_sure).setOnClickListener(onClicklistener2);
        dialog.show();
    }

    /**
     * 验证密码弹窗中——打开重置密码弹窗
     */
    private void openUpdatePassword(Dialog dialog,String pw,View v) {
        // The check dialog is dismissed first, so only the reset dialog is on screen.
        dialog.dismiss();
        showUpdatePasswordDialog(pw);
    }
    /**
     * 验证密码弹窗中——验证密码是否正确
     */
    private void verifyPassword(EditText editText, String pw, Dialog dialog, View v) {

        String entered = editText.getText().toString();
        // An empty entry only shows a prompt, and the dialog stays open for another try.
        if (entered.isEmpty()) {
            showMessage("请输入密码！");
            return;
        }
        // This is an exact string match against the stored value. A wrong password leaves the
        // dialog open, and only a match opens the album.
        if (entered.equals(pw)) {
            dialog.dismiss();
            startActivity(new Intent(mContext, AlbumPrivateActivity.class));
        } else {
            showMessage("密码不正确！");
        }
    }
    /**
     * 设置密码弹窗中——保存密码
     */
    private void savePassword(EditText editText, EditText et_set_password2, Dialog dialog, View v) {

        String pw = editText.getText().toString();
        // An empty first field only shows a prompt. Nothing is saved, and the dialog stays open.
        if (pw.isEmpty()) {
            showMessage("请输入密码！");
            return;
        }
        // Both fields must hold the same text. For example, "abc" and "abc" saves "abc" and opens
        // the album at once, while "abc" and "abd" only shows the mismatch message.
        if (pw.equals(et_set_password2.getText().toString())) {
            passwordStore.putString(passwordKey, pw);
            showMessage("密码设置成功~");
            dialog.dismiss();
            startActivity(new Intent(mContext, AlbumPrivateActivity.class));
        } else {
            showMessage("两次输入的密码不一致！");
        }

    }

    /**
     * Shown when no password is stored. Like the check dialog, it can only be closed by its cancel
     * button or by a successful save.
     */
    private void showSetPasswordDialog() {
        Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_album_private_set_password);
        dialog.findViewById(R.id.qtv_set_password_cancel).setOnClickListener(v -> dialog.dismiss());
        EditText editText = dialog.findViewById(R.id.et_set_password1);
        EditText et_set_password2 = dialog.findViewById(R.id.et_set_password2);
        View.OnClickListener onClickListener = v -> savePassword(editText, et_set_password2, dialog,v);
        dialog.findViewById(R.id.qtv_set_password_sure).setOnClickListener(onClickListener);
        dialog.show();
    }
    /**
     * 重置密码弹窗中——验证老密码并保存新密码
     * @param editText 输入的老密码
     * @param pw 原密码
     * @param et_update_password2 输入的确认密码
     */
    private void changePassword(EditText editText,EditText et_update_password1,String pw, EditText et_update_password2, Dialog dialog, View v) {
        String oldPass = editText.getText().toString();
        String newPass = et_update_password1.getText().toString();
        // The checks run in a fixed order: old password empty, old password wrong, new password
        // empty, confirmation mismatch. Each failed check shows its message and keeps the dialog
        // open. For example, with "1234" stored, old "1234", new "5678" and confirm "5678" pass
        // every check and save "5678".
        if (oldPass.isEmpty()) {
            showMessage("请输入老密码！");
            return;
        }
        if (!oldPass.equals(pw)) {
            showMessage("密码不正确！");
            return;
        }
        if (newPass.isEmpty()) {
            showMessage("请输入新密码！");
            return;
        }
        if (newPass.equals(et_update_password2.getText().toString())) {
            // After a successful reset only the dialog closes, and the album is not opened.
            passwordStore.putString(passwordKey, newPass);
            showMessage("密码重置成功~");
            dialog.dismiss();
        } else {
            showMessage("两次输入的密码不一致！");
        }
    }

    /**
     * pw comes from the check dialog and is the password that changePassword expects the user to
     * retype as the old one.
     */
    private void showUpdatePasswordDialog(String pw) {
        Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_album_private_update_password);
        dialog.findViewById(R.id.qtv_update_password_cancel).setOnClickListener(v -> dialog.dismiss());
        EditText et_update_password = dialog.findViewById(R.id.et_update_password);
        EditText et_update_password1 = dialog.findViewById(R.id.et_update_password1);
        EditText et_update_password2 = dialog.findViewById(R.id.et_update_password2);
        View.OnClickListener onClickListener = v -> changePassword(et_update_password, et_update_password1, pw, et_update_password2, dialog,v);
        dialog.findViewById(R.id.qtv_update_password_sure).setOnClickListener(onClickListener);
        dialog.show();
    }
}

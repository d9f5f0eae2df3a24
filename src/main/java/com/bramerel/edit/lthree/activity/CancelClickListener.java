/*
 * Stateless dialog action that does nothing but dismiss the dialog it is attached to. The one
 * shared INSTANCE can be passed to any dialog's cancel action.
 */
package com.bramerel.edit.lthree.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class CancelClickListener implements QMUIDialogAction.ActionListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    CancelClickListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}

package com.bramerel.edit.lthree.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * One stateless instance is shared by every delete dialog. Its only action is to dismiss that
 * dialog.
 */
final class CancelClickListener implements c.b {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    CancelClickListener() {
    }

    @Override
    public final void a(b dialog, int index) {
        dialog.dismiss();
    }
}

/*
 * A dialog action whose click only dismisses the dialog; it has no state, so one shared instance
 * serves every cancel button.
 */
package com.bramerel.edit.lthree.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal class DismissListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
    companion object {
        val instance = DismissListener()
    }
}

package com.solbenex.livelifecycle.core.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A DialogFragment with no title and a transparent window. show and dismiss run at once, so they
 * may be called back to back and each does nothing when the dialog is already in that state.
 */
open class BaseDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    fun show(manager: FragmentManager) {
        if (!isAdded) showNow(manager, null)
    }

    override fun dismiss() {
        if (isAdded) dismissNow()
    }
}

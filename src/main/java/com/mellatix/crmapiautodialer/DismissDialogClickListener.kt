/*
 * Dismisses the given dialog only when it is non-null and showing. Any exception is printed and
 * swallowed.
 */
package com.mellatix.crmapiautodialer

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val viewDialogeterate: Dialog?) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            if (viewDialogeterate != null && viewDialogeterate.isShowing) {
                viewDialogeterate.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

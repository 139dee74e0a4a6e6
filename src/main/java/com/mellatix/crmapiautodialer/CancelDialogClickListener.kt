package com.mellatix.crmapiautodialer

import android.view.View

/**
 * Closes the settings dialog without saving. viewDialog11 must be non-null.
 */
class CancelDialogClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(arg0: View) {
        activity.viewDialog11!!.dismiss()
    }
}

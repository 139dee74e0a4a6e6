package com.mellatix.crmapiautodialer

import android.view.View

/**
 * Closes the settings dialog without saving. settingsDialog must be non-null.
 */
class CancelDialogClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(arg0: View) {
        activity.settingsDialog!!.dismiss()
    }
}

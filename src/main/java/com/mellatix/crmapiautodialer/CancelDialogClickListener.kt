package com.mellatix.crmapiautodialer

import android.view.View

/**
 * Closes the settings dialog without saving. settingsDialog must be non-null.
 */
class CancelDialogClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.settingsDialog!!.dismiss()
    }
}

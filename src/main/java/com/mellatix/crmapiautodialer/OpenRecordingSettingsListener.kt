package com.mellatix.crmapiautodialer

import android.content.Intent
import android.view.View

class OpenRecordingSettingsListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Dismisses the dialog and finishes this activity before the settings screen starts.
        // settingsDialog must be non-null.
        activity.settingsDialog!!.dismiss()
        activity.finish()
        val intent = Intent(activity, RecordingSettingsActivity::class.java)
        activity.startActivity(intent)
    }
}

/*
 * Counts down in one-second ticks, showing hours, minutes and seconds on three buttons and storing
 * the time left on the activity. At zero it closes the dialog, clears the outgoing and key
 * preferences and calls againcallmethod.
 */
package com.mellatix.crmapiautodialer

import android.app.Dialog
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.widget.Button

class CallCountDownTimer(
    private val btnhrs: Button,
    private val btnminutes: Button,
    private val btnseconds: Button,
    private val activity: MainActivity,
    private val dialog: Dialog,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        val sec = seconds % 60
        val min = seconds / 60 % 60
        // Example: 3723500 ms left gives 3723 s, so 1 hour, 2 minutes and 3 seconds, shown as 01,
        // 02 and 03. Hours wrap at 24.
        val hrs = seconds / 3600 % 24
        btnhrs.text = if (hrs < 10) "0$hrs" else "$hrs"
        btnminutes.text = if (min < 10) "0$min" else "$min"
        btnseconds.text = if (sec < 10) "0$sec" else "$sec"
        activity.secadd = millisUntilFinished
    }

    override fun onFinish() {
        dialog.dismiss()
        val pref = PreferenceManager.getDefaultSharedPreferences(activity)
        val editor = pref.edit()
        editor.putString(Config.PREF_OUTGOING, "")
        editor.putString(Config.PREF_KEY, "")
        editor.commit()
        activity.againcallmethod()
    }
}

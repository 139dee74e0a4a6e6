/*
 * Extends the read countdown by the saved read-seconds setting and restarts it from the new total.
 * This happens only while aCounterread exists and timerbool is true.
 */
package com.mellatix.crmapiautodialer

import android.content.SharedPreferences
import android.view.View

class ReadTimerClickListener(
    private val sharedPrefs: SharedPreferences,
    private val activity: MainActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val sec = sharedPrefs.getInt(Config.PREF_READ_SECOND, 0)
        // A saved 30 becomes 30000 ms. A missing setting gives 0, so nothing is added.
        activity.finalreadsec = (sec * 1000).toLong()

        if (activity.aCounterread != null) {
            if (activity.timerbool) {
                // The old countdown is cancelled first so it stops ticking before the longer one
                // replaces it.
                activity.aCounterread!!.cancel()
                activity.secaddread += activity.finalreadsec

                try {
                    activity.createCountDownTimerRead(activity.secaddread)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

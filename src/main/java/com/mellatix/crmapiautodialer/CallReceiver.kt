/*
 * Listens for outgoing-call and phone-state broadcasts and records them in the default shared
 * preferences. A dialed number is stored under Config.PREF_OUTGOING. Phone-state changes write
 * Config.PREF_KEY, which holds "CALL" once a call ends and "" otherwise. FLAG tracks whether that
 * "CALL" marker was already written. It lives in the receiver object, so it carries across
 * broadcasts only while the same object handles them.
 */
package com.mellatix.crmapiautodialer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.telephony.TelephonyManager

class CallReceiver : BroadcastReceiver() {
    /**
     * Starts false, so an IDLE with no earlier OFFHOOK on this object also writes "CALL".
     */
    private var FLAG = false
    private var OUTGOING_NUMBER = ""

    override fun onReceive(context: Context, intent: Intent) {
        println("CallReceiver onReceive")
        println("CallReceiver onReceive==" + intent.action)
        if (intent.action == "android.intent.action.NEW_OUTGOING_CALL") {
            // extras!! throws if the intent has no extras. A missing number is stored as "".
            OUTGOING_NUMBER = intent.extras!!.getString("android.intent.extra.PHONE_NUMBER") ?: ""
            println("OUTGOING_NUMBER==$OUTGOING_NUMBER")
            val spf = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = spf.edit()
            editor.putString(Config.PREF_OUTGOING, OUTGOING_NUMBER)
            // commit writes synchronously before onReceive goes on.
            editor.commit()
        }
        if (intent.action == "android.intent.action.PHONE_STATE") {
            println("android.intent.action.PHONE_STATE============")
            val extras = intent.extras
            if (extras != null) {
                println("localObject != null=========")
                // The cast throws if EXTRA_STATE is absent, because null cannot be cast to String.
                val state = extras.getString(TelephonyManager.EXTRA_STATE) as String
                when (state) {
                    // RINGING leaves PREF_KEY unchanged.
                    TelephonyManager.EXTRA_STATE_RINGING -> {
                    }
                    // Going off-hook clears the marker and resets FLAG, so the following IDLE
                    // counts as a finished call.
                    TelephonyManager.EXTRA_STATE_OFFHOOK ->{   val spf = PreferenceManager.getDefaultSharedPreferences(context)
                        val editor = spf.edit()
                        editor.putString(Config.PREF_KEY, "")
                        editor.commit()
                        FLAG = false
                    }
                    // Example: OFFHOOK sets FLAG false. The next IDLE writes "CALL" and sets FLAG
                    // true. A second IDLE then writes "".
                    TelephonyManager.EXTRA_STATE_IDLE -> if (!FLAG) {
                        println("=====!FLAG============")
                        val spf = PreferenceManager.getDefaultSharedPreferences(context)
                        val editor = spf.edit()
                        editor.putString(Config.PREF_KEY, "CALL")
                        editor.commit()
                        FLAG = true
                    } else {
                        val spf = PreferenceManager.getDefaultSharedPreferences(context)
                        val editor = spf.edit()
                        editor.putString(Config.PREF_KEY, "")
                        editor.commit()
                    }
                }
            } else {
                // A PHONE_STATE intent without extras clears the marker.
                println("localObject == null=========")
                val spf = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = spf.edit()
                editor.putString(Config.PREF_KEY, "")
                editor.commit()
            }
        } else {
            // Any other action lands here, including NEW_OUTGOING_CALL once its number has been
            // saved above. Either way the marker is cleared.
            println("else === android.intent.action.PHONE_STATE============")
            val spf = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = spf.edit()
            editor.putString(Config.PREF_KEY, "")
            editor.commit()
        }
    }
}

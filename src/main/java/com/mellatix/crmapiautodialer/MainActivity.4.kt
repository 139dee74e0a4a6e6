package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.preference.PreferenceManager
import android.provider.CallLog
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.Spinner
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Reads the call log and sends failed-call follow-ups to the CRM host.
 */
class MainActivity : Activity() {

    private var viewDialogFailRemrk1: Dialog? = null
    private var listChangeFailStatus: MutableList<String> = ArrayList()
    private lateinit var spin_Fail_remark: Spinner

    // Returns the details of the latest outgoing call to the given number found in the call log.
    private fun getCallDetails(mblname: String): String {
        println("call getCallDetails==")
        val sb = StringBuffer()
        try {
            println("call details==1")
            // Sorted by DATE descending, so the first match in the loop is the most recent call.
            val managedCursor = managedQuery(
                CallLog.Calls.CONTENT_URI, null, null, null,
                CallLog.Calls.DATE + " DESC"
            ) ?: return sb.toString()
            try {
                val number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER)
                val type = managedCursor.getColumnIndex(CallLog.Calls.TYPE)
                val date = managedCursor.getColumnIndex(CallLog.Calls.DATE)
                val duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION)
                var i = 1
                while (managedCursor.moveToNext()) {
                    val phNumber = managedCursor.getString(number)
                    val callType = managedCursor.getString(type)
                    val callDate = managedCursor.getString(date)
                    // CallLog DATE is stored as milliseconds since the epoch.
                    val callDayTime = Date(java.lang.Long.valueOf(callDate))
                    val formated_date = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
                    val mydateforstring = formated_date.format(callDayTime)
                    val callDuration = managedCursor.getString(duration)
                    var dir: String? = null
                    val dircode = Integer.parseInt(callType)
                    // Any call type other than these three leaves dir null.
                    when (dircode) {
                        CallLog.Calls.OUTGOING_TYPE -> dir = "OUTGOING"
                        CallLog.Calls.INCOMING_TYPE -> dir = "INCOMING"
                        CallLog.Calls.MISSED_TYPE -> dir = "MISSED"
                    }
                    // Needs an exact text match apart from case, so "+91 98…" and "98…" count as
                    // different numbers.
                    if (phNumber!!.equals(mblname, ignoreCase = true)) {
                        // Only the first matching outgoing call is appended, because i moves past
                        // 1 after that. An empty result means there was no outgoing call to the
                        // number.
                        if (dir!!.equals("OUTGOING", ignoreCase = true) && i == 1) {
                            sb.append(
                                "\nPhone Number:- $phNumber, \nCall Type:- $dir, \nCall Date:- $mydateforstring, \nCall duration in sec:- $callDuration"
                            )
                            i++
                            println("call details==" + i + "---" + sb)
                        }
                    }
                }

                // Below API 14 the cursor is closed here. From 14 up it is left to the activity
                // that owns the managedQuery cursor. The catch also covers an SDK string that does
                // not parse.
                try {
                    val are = Build.VERSION.SDK
                    if (are.toInt() < 14) // old api
                    {
                        managedCursor.close()
                    }
                } catch (e: Exception) {
                }

            } catch (e: Exception)
            {
                println("get calldetails error----")
                e.printStackTrace()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return sb.toString()
    }

    // Sends the failed-call remark right away, or first asks for a fail reason when the remark dialog is enabled.
    private fun FailRemarkmethod(starttime: String, callingduration: String) {
        try {
            val prefsff = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
            var ed: SharedPreferences.Editor? = null
            ed = prefsff.edit()
            // Resets the schedule date to the same fixed value used as its read default. Any send
            // that happens before PREF_SDATE is overwritten carries that value.
            ed.putString(Config.PREF_SDATE, "19800630173600")

            // commit() writes synchronously, so the read further down sees the reset value.
            ed.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Dismisses a dialog left from an earlier call so that dialogs do not stack.
            if (viewDialogFailRemrk1 != null) {
                viewDialogFailRemrk1!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val context = this
        val pref_remark_fail = PreferenceManager.getDefaultSharedPreferences(context)
        // The dialog is shown by default until the preference is set to false.
        val a_remarkpopup = pref_remark_fail.getBoolean(Config.PREFS_REMARKDIALOG, true)
        if (!a_remarkpopup) {
            val sDate = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Config.PREF_SDATE, "19800630173600")
            val FSechuleDate = sDate!!.substring(0, sDate.length)
            println("SheduleDate1---->>>>$FSechuleDate")

            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            val apikey = pref.getString(Config.PREF_APIKEY, "")!!
            val hosturl = pref.getString(Config.PREF_HOSTURL, "crmapi.host.example")!!
            val pr_tellid = pref.getString(Config.PREF_TELLYID, "")!!
            val pref_leadid = pref.getString(Config.PREF_LEADID, "")!!
            // Placeholders are filled one at a time. Only callingTime, sheduleTime and newStatus
            // are URL-encoded. Host, caller id and lead id go in raw.
            var url =
                "https://<host>/AndroidAutoDialFailFollowUp?tallycallerId=<tallycalid>&Close=<clyn>&callingTime=<caltime>&sheduleTime=<scheduldatetime>&newStatus=<newstatus>&followupType=OutBound&callStatus=<callstatus>&leadId=<leadid>"
            // With no dialog the lead stays open (Close=false) and newStatus is "None".
            var cln = "false"

            url = url.replace("<tallycalid>", pr_tellid)
            url = url.replace("<clyn>", cln)

            url = url.replace("<caltime>", URLEncoder.encode(callingduration))
            url = url.replace("<scheduldatetime>", URLEncoder.encode(FSechuleDate))
            url = url.replace("<newstatus>", URLEncoder.encode("None"))
            url = url.replace("<callstatus>", "Fail")
            url = url.replace("<host>", hosturl)
            url = url.replace("<leadid>", pref_leadid)

            println("LeaadId ......===> $pref_leadid")
            println("Remark Fail Send url ===> " + url)
            // The thread pool lets sends run in parallel instead of queuing on the serial default
            // executor. The task receives url first, then apikey.
            JSONAsyncTaskSendFailRemark().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                url,
                apikey
            )

        } else {
            viewDialogFailRemrk1 = Dialog(context)
            val window = viewDialogFailRemrk1!!.window
            window!!.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )
            viewDialogFailRemrk1!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val alertview = getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = alertview.inflate(R.layout.alertresponse_failed, null)
            viewDialogFailRemrk1!!.setContentView(dialogView)

            // Applied after setContentView so the dialog spans the screen width.
            viewDialogFailRemrk1!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            try {
                // A transparent window lets the inflated layout's own background show at its
                // edges.
                viewDialogFailRemrk1!!.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
            } catch (e: Exception) {

            }

            viewDialogFailRemrk1!!.show()
            val yesButton = dialogView.findViewById(R.id.btnyesresp) as Button
            val btnSchedule = dialogView.findViewById(R.id.btnSchedule) as Button
            val btnclose = dialogView.findViewById(R.id.btnRemarkclose) as Button
            spin_Fail_remark = dialogView.findViewById(R.id.spin_Fail_remark)
            val radio_one = dialogView.findViewById(R.id.radioButtonServer11) as RadioButton
            val radio_two = dialogView.findViewById(R.id.radioButtonServer22) as RadioButton

            // Cleared first so that reopening the dialog does not duplicate the reasons.
            listChangeFailStatus.clear()

            // Position 0 is a prompt. If it is still selected, "None" is sent as the status.
            listChangeFailStatus.add("Select Fail Reason")
            listChangeFailStatus.add("Busy")
            listChangeFailStatus.add("Call Waiting")
            listChangeFailStatus.add("Switched Off")
            listChangeFailStatus.add("Network Error")
            listChangeFailStatus.add("Number Does not Exist")
            listChangeFailStatus.add("Ringing not Response")

            val adapter_ChangeFailStatus: ArrayAdapter<String> =
                ArrayAdapter(context, R.layout.spinnertitlefail, listChangeFailStatus)
            spin_Fail_remark.adapter = adapter_ChangeFailStatus
            adapter_ChangeFailStatus.notifyDataSetChanged()

            btnSchedule.setOnClickListener {
                reScheduleDefault()
            }

            // Close sends nothing; it only dismisses the dialog and clears PREF_OUTGOING and
            // PREF_KEY.
            btnclose.setOnClickListener {
                try {
                    if (viewDialogFailRemrk1 != null) {
                        viewDialogFailRemrk1!!.dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    val ed = prefs.edit()
                    ed.putString(Config.PREF_OUTGOING, "")
                    ed.putString(Config.PREF_KEY, "")
                    ed.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            yesButton.setOnClickListener {
                var Fstatus = "None"
                Fstatus = if (spin_Fail_remark.selectedItemPosition == 0) {
                    "None"
                } else {
                    spin_Fail_remark.selectedItem.toString()
                }

                // The lead is closed unless radio_one is checked.
                var cln = "true"
                if (radio_one.isChecked) {
                    cln = "false"
                }

                // Read at tap time, so a schedule date stored after the dialog opened is the one
                // sent.
                val sDate = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    .getString(Config.PREF_SDATE, "19800630173600")
                val FSechuleDate = sDate!!.substring(0, sDate.length)
                println("SheduleDate1---->>>>$FSechuleDate")
                var url =
                    "https://<host>/AndroidAutoDialFailFollowUp?tallycallerId=<tallycalid>&Close=<clyn>&callingTime=<caltime>&sheduleTime=<scheduldatetime>&newStatus=<newstatus>&followupType=OutBound&callStatus=<callstatus>&leadId=<leadid>"

                val pref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                val apikey = pref.getString(Config.PREF_APIKEY, "")!!
                val hosturl = pref.getString(Config.PREF_HOSTURL, "crmapi.host.example")!!
                val pr_tellid = pref.getString(Config.PREF_TELLYID, "")!!
                val pref_leadid = pref.getString(Config.PREF_LEADID, "")!!

                url = url.replace("<tallycalid>", pr_tellid)
                url = url.replace("<clyn>", cln)

                url = url.replace("<caltime>", URLEncoder.encode(callingduration))
                url = url.replace("<scheduldatetime>", URLEncoder.encode(FSechuleDate))
                // Form encoding turns spaces into '+', so "Call Waiting" is sent as
                // "Call+Waiting".
                url = url.replace("<newstatus>", URLEncoder.encode(Fstatus))
                url = url.replace("<callstatus>", "Fail")
                url = url.replace("<host>", hosturl)
                url = url.replace("<leadid>", pref_leadid)

                println("LeaadId ......===> $pref_leadid")

                println("Remark Fail Send url ===> $url")
                // The dialog stays open after sending, and every tap sends another request.
                JSONAsyncTaskSendFailRemark().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    url,
                    apikey
                )
            }
        }
    }


}

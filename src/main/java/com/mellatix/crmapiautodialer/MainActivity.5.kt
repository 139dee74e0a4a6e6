package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import java.net.URLEncoder

class MainActivity : Activity() {


    private var viewDialogsuceesRemrk1: Dialog? = null
    private var viewDialogFailRemrk1: Dialog? = null

    private lateinit var spin_succes_remark: Spinner
    private lateinit var spin_succes_remark22: Spinner

    /**
     * Handles a successful call. When the remark dialog preference is off, it sends the remark at
     * once. Otherwise it shows a dialog where the user picks statuses before sending. dur goes
     * into callDuration as is, while dur3 is URL-encoded into callingTime.
     */
    private fun SuceesRemarkmethod(dur: String, dur3: String) {
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = prefs.edit()
            // Resets the schedule time to the same fallback string used when it is read below.
            // Unless something stores a new value before the remark is sent, that fallback is what
            // goes out as sheduleTime.
            editor.putString(Config.PREF_SDATE, "19800630173600")
            editor.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }


        try {
            // Closes the failure dialog so it is not left open under the success dialog.
            if (viewDialogFailRemrk1 != null) {
                viewDialogFailRemrk1!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The preference defaults to true, so the dialog is shown unless it has been switched off
        // explicitly. When it is off, the remark goes out with "NA" text, "None" statuses and
        // Close=false.
        if (!sharedPreferences.getBoolean(Config.PREFS_REMARKDIALOG, true)) {


            println("selected remarks is===> None")

            println("selected remarks is===> None")
            println("value of edittext===>>> NA")
            val jsonArgs = arrayOfNulls<String?>(2)
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            var Sdate = prefs.getString(Config.PREF_SDATE, "19800630173600")!!

            println("Sdate==$Sdate")
            Sdate = Sdate.substring(0, Sdate.length)
            val Clyn = "false"
            val tallycallername = prefs.getString(Config.PREF_USER_NAME, "")!!
            val apiKey = prefs.getString(Config.PREF_APIKEY, "")!!
            val Url = prefs.getString(Config.PREF_HOSTURL, "api.crmdialer.example")!!
            prefs.getString(Config.PREF_TELLYID, "")!!
            val LeadId = prefs.getString(Config.PREF_LEADID, "")!!
            // Only the time, remark, schedule and status values pass through URLEncoder. The
            // caller name, lead id, host and duration are inserted as they are, so they must
            // already be valid in a URL.
            val dialurl2: String =
                "https://<host>/AndroidAutoDialSuccessRemark?tallycalleName=<talycallername>&Close=<clyn>&callingTime=<caltime>&remark=<remark>&sheduleTime=<scheduldatetime>&newStatus=<newstatus>&audoiFilePath=<audiofilepath>&callDuration=<calduration>&leadId=<leadid>&callStatus=<calstatus>&reqfollowupTime=0&followupType=OutBound&successStatus=<sucst>&leadState=<leadst>"
                    .replace("<talycallername>", tallycallername).replace("<clyn>", Clyn)
                    .replace("<caltime>", URLEncoder.encode(dur3))
                    .replace("<remark>", URLEncoder.encode("NA"))
                    .replace("<scheduldatetime>", URLEncoder.encode(Sdate))
                    .replace("<sucst>", URLEncoder.encode("None"))
                    .replace("<leadst>", URLEncoder.encode("None"))
                    .replace("<newstatus>", URLEncoder.encode("None"))
                    .replace("<audiofilepath>", URLEncoder.encode("NA")).replace("<calduration>", dur)
                    .replace("<host>", Url)
                    .replace("<calstatus>", "Success")
                    .replace("<leadid>", LeadId)
            println("Remark Sucees Send url ===> $dialurl2")
            jsonArgs[0] = dialurl2
            jsonArgs[1] = apiKey
            // jsonArgs[0] is the request URL and jsonArgs[1] is the API key. THREAD_POOL_EXECUTOR
            // lets this task run alongside other AsyncTasks instead of queuing behind them on the
            // serial default.
            JSONAsyncTaskSendSuceesRemark().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                *jsonArgs
            )
        } else {


            // A new dialog replaces the field on every call. The close button dismisses whichever
            // dialog the field holds when it is clicked.
            viewDialogsuceesRemrk1 = Dialog(this)
            viewDialogsuceesRemrk1!!.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )
            viewDialogsuceesRemrk1!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val li = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val promptsView = li.inflate(R.layout.alertresponse_sucess, null)
            viewDialogsuceesRemrk1!!.setContentView(promptsView)
            viewDialogsuceesRemrk1!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            try {
                // Any failure here only costs the transparent background, so it is ignored.
                viewDialogsuceesRemrk1!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            } catch (e: Exception) {
            }
            viewDialogsuceesRemrk1!!.show()
            val btnschedule = promptsView.findViewById<Button>(R.id.btnSchedule)
            val btnsubmit = promptsView.findViewById<Button>(R.id.btnyesresp)
            val btnclose = promptsView.findViewById<Button>(R.id.btnRemarkclose)
            val textViewkey = promptsView.findViewById<TextView>(R.id.textViewkey)
            val textViewresponse = promptsView.findViewById<TextView>(R.id.textViewresponse)
            // These spinner fields are reassigned for each new dialog, before the fetch tasks
            // below are started.
            spin_succes_remark = promptsView.findViewById<View>(R.id.spin_succes_remark) as Spinner
            spin_succes_remark22 =
                promptsView.findViewById<View>(R.id.spin_succes_remark22) as Spinner
            val editTextremark = promptsView.findViewById<EditText>(R.id.editTextremark)
            val radioButtonServer1 =
                promptsView.findViewById<RadioButton>(R.id.radioButtonServer1) as RadioButton
            val radioButtonServer2 =
                promptsView.findViewById<RadioButton>(R.id.radioButtonServer2) as RadioButton

            // Config.listChangeStatus works as a cache. When it is empty, the list is fetched from
            // GetSuccessStatusAPI. When it already has items, it is bound to the spinner directly
            // without a request.
            if (Config.listChangeStatus.size <= 0) {
                val jsonArgs = arrayOfNulls<String?>(2)

                val prefs2 = PreferenceManager.getDefaultSharedPreferences(this)
                val apiKey = prefs2.getString(Config.PREF_APIKEY, "")!!
                val Url = prefs2.getString(Config.PREF_HOSTURL, "api.crmdialer.example")!!
                val TallyCalId = prefs2.getString(Config.PREF_TELLYID, "")!!
                val dialurl2: String? =
                    "https://<host>/GetSuccessStatusAPI?tallycallerId=<tallycalid>"
                        .replace("<tallycalid>", TallyCalId).replace("<host>", Url)
                println("Remark Sucees url ===> $dialurl2")
                jsonArgs[0] = dialurl2
                jsonArgs[1] = apiKey
                JSONAsyncTaskSelectSuceesStatus().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, *jsonArgs
                )
            } else {
                try {
                    val dataAdapter = ArrayAdapter<String>(
                        this,
                        R.layout.spinnertitlefail, Config.listChangeStatus
                    )
                    spin_succes_remark.setAdapter(dataAdapter)
                    dataAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Same caching rule as above, using Config.listChangeStatus22 and GetLeadProcessState.
            if (Config.listChangeStatus22.size <= 0) {
                val jsonArgs = arrayOfNulls<String?>(2)

                val prefs2 = PreferenceManager.getDefaultSharedPreferences(this)
                val apiKey = prefs2.getString(Config.PREF_APIKEY, "")!!
                val Url = prefs2.getString(Config.PREF_HOSTURL, "api.crmdialer.example")!!
                val TallyCalId = prefs2.getString(Config.PREF_TELLYID, "")!!
                val dialurl2: String? =
                    "https://<host>/GetLeadProcessState?tallycallerId=<tallycalid>"
                        .replace("<tallycalid>", TallyCalId).replace("<host>", Url)
                println("Remark Sucees url ===> $dialurl2")
                jsonArgs[0] = dialurl2
                jsonArgs[1] = apiKey
                JSONAsyncTaskSelectLeadStatus().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, *jsonArgs
                )
            } else {
                try {
                    val dataAdapter = ArrayAdapter<String>(
                        this,
                        R.layout.spinnertitlefail, Config.listChangeStatus22
                    )
                    spin_succes_remark22.setAdapter(dataAdapter)
                    dataAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val activity = this
            btnschedule.setOnClickListener {
                reScheduleDefault()
            }
            btnclose.setOnClickListener {
                try {
                    if (viewDialogsuceesRemrk1 != null) {
                        viewDialogsuceesRemrk1!!.dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                    val editor = prefs.edit()
                    // Closing without submitting sends no remark and clears the stored outgoing
                    // and key values.
                    editor.putString(Config.PREF_OUTGOING, "")
                    editor.putString(Config.PREF_KEY, "")
                    editor.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            btnsubmit.setOnClickListener {
                // The selections are read when the button is clicked, not when the dialog opens,
                // so a list that loads later is still used.
                var tmpsts = spin_succes_remark.getSelectedItemPosition()
                var tmpsts22 = spin_succes_remark22.getSelectedItemPosition()
                var strselectedItem = "None";
                // Position 0 counts as no choice and is sent as "None", so the first item in the
                // list is never sent as a status.
                if (tmpsts == 0) {
                    strselectedItem = "None";
                } else {
                    strselectedItem = spin_succes_remark.getSelectedItem().toString();
                }
                var strselectedItem22 = "None";
                if (tmpsts22 == 0) {
                    strselectedItem22 = "None";
                } else {
                    strselectedItem22 = spin_succes_remark22.getSelectedItem().toString();
                }
                // the first radio button keeps the lead open
                var ClosePlan = "true"
                if (radioButtonServer1.isChecked()) {
                    ClosePlan = "false"
                }
                println("selected remarks is===> $strselectedItem")
                println("selected remarks is===> $strselectedItem22")
                // A remark that is blank after trimming is sent as "NA", never as an empty
                // parameter.
                var txtremark = editTextremark.getText().toString().trim().toString()
                if (txtremark.trim().length <= 0) {
                    txtremark = "NA"
                }
                println("value of edittext===>>> $txtremark")
                val jsonArgs = arrayOfNulls<String?>(2)
                val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                var Sdate = prefs.getString(Config.PREF_SDATE, "19800630173600")!!
                println("Sdate==$Sdate")
                Sdate = Sdate.substring(0, Sdate.length)
                val tallycallername = prefs.getString(Config.PREF_USER_NAME, "")!!
                val apiKey = prefs.getString(Config.PREF_APIKEY, "")!!
                val Url = prefs.getString(Config.PREF_HOSTURL, "api.crmdialer.example")!!
                prefs.getString(Config.PREF_TELLYID, "")!!
                val LeadId = prefs.getString(Config.PREF_LEADID, "")!!
                // newStatus and leadState both take the second spinner's selection. successStatus
                // takes the first.
                val dialurl2: String? =
                    "https://<host>/AndroidAutoDialSuccessRemark?tallycalleName=<talycallername>&Close=<clyn>&callingTime=<caltime>&remark=<remark>&sheduleTime=<scheduldatetime>&newStatus=<newstatus>&audoiFilePath=<audiofilepath>&callDuration=<calduration>&leadId=<leadid>&callStatus=<calstatus>&reqfollowupTime=0&followupType=OutBound&successStatus=<sucst>&leadState=<leadst>"
                        .replace("<talycallername>", tallycallername).replace("<clyn>", ClosePlan)
                        .replace("<caltime>", URLEncoder.encode(dur3))
                        .replace("<remark>", URLEncoder.encode(txtremark))
                        .replace("<scheduldatetime>", URLEncoder.encode(Sdate))
                        .replace("<sucst>", URLEncoder.encode(strselectedItem))
                        .replace("<leadst>", URLEncoder.encode(strselectedItem22))
                        .replace("<newstatus>", URLEncoder.encode(strselectedItem22))
                        .replace("<audiofilepath>", URLEncoder.encode("NA"))
                        .replace("<calduration>", dur)
                        .replace("<host>", Url)
                        .replace("<calstatus>", "Success")
                        .replace("<leadid>", LeadId)
                println("Remark Sucees Send url ===> $dialurl2")
                jsonArgs[0] = dialurl2
                jsonArgs[1] = apiKey
                JSONAsyncTaskSendSuceesRemark().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    *jsonArgs
                )
            }
        }
    }
}

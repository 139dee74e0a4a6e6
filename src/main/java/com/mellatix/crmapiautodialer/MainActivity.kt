/*
 * Runs an auto-dialer screen that takes one lead at a time from a CRM server, dials it after a
 * countdown, then sends a call result back. The Start button sends a click-call request, and the
 * lead tasks store the first lead's id, schedule date and number in default shared preferences,
 * fill the list and start the read countdown, which places the call when it ends. When PREF_KEY
 * holds "CALL", onResume runs PostTask, which finds the call in the call log and opens the fail or
 * success remark flow depending on whether the duration is "0". After a remark is sent,
 * timerMethod shows the next-call countdown, whose buttons load the next lead, stop, or log out.
 * Most state passes between steps through shared preference keys (PREF_OUTGOING, PREF_KEY,
 * PREF_RESPONSEID, PREF_SDATE, PREF_LEADID) and the static Config status lists, so the order in
 * which each step writes and reads them matters.
 */
package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.provider.CallLog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.StringTokenizer
import org.json.JSONArray
import org.json.JSONObject

// Main UI Activity, Handle all view and event
/**
 * Reads the call log and sends failed-call follow-ups to the CRM host. Loads leads from the server,
 * stores the first lead's number and id in default preferences, and uploads the recording of the newest
 * logged call.
 */
class MainActivity : Activity() {

    private lateinit var btnstart: Button
    private lateinit var btnstop: Button
    /**
     * Lead rows for the current request; index 0 is the lead that gets dialed. The lead tasks
     * clear and refill this same list object on a background thread, and MultiColumnList keeps a
     * reference to it rather than a copy.
     */
    private var arraylist: MutableList<ModelClassLead> = ArrayList()
    /**
     * Choices for the fail-reason spinner. They are rebuilt each time the fail dialog opens, and
     * position 0 is a prompt that the Submit button turns into "None".
     */
    var listChangeFailStatus: MutableList<String> = ArrayList()
    /**
     * Flag values for the re-iterate dialog. Each one is sent as the <flg> part of
     * GetEterateLeadAPI, including "None" at position 0.
     */
    var listeterateStatus: MutableList<String> = ArrayList()
    private lateinit var imagesett: ImageView
    private lateinit var imageabt: ImageView
    private lateinit var buttonexit: Button
    /**
     * Entries for the dial-prefix spinner in the settings dialog. The chosen position is read back
     * from SPIN_POS_PREFERENCE, with a default of 0 ("None"), when the dialog opens again.
     */
    internal val preficsarray: Array<String> = arrayOf("None", "+91", "91", "0", "Custom")
    private lateinit var listView1: ListView
    /**
     * Stays null until a lead task gets a first lead whose number is longer than 4 characters. A
     * new adapter is made on each such load.
     */
    private var listadap: MultiColumnList? = null

    /**
     * Shows the read countdown as hh:mm:ss. It is reset to "00:00:00" by the Stop button and when
     * the countdown finishes.
     */
    private lateinit var txtdetsec: TextView
    /**
     * The read countdown from createCountDownTimerRead. It is kept here so the Stop button can
     * cancel it before it dials.
     */
    internal var aCounterread: CountDownTimer? = null
    /**
     * Milliseconds left on the read countdown. It is updated on every tick, set to 0 on finish or
     * Stop, and set again by the lead tasks before a new countdown is built from it.
     */
    var secaddread: Long = 0
    /**
     * Read delay in milliseconds, worked out as PREF_READ_SECOND × 1000 in onCreate and again in
     * the lead tasks.
     */
    var finalreadsec: Long = 0
    /**
     * Set true on each tick of the read countdown and false when it finishes or Stop is pressed.
     */
    var timerbool = false

    /**
     * The next-call countdown from timerMethod. Exit, Skip, Stop and the +10 s button cancel it
     * before they act.
     */
    private var aCounter: CountDownTimer? = null
    private lateinit var buttonadddetsec: Button
    private lateinit var call: TextView
    private lateinit var edtStartDT: EditText
    private lateinit var edtStartTIME: EditText
    private lateinit var fAdapter: BaseAdapter
    /**
     * Date and time picked for a reschedule. reScheduleDefault fills them with the current time,
     * onCreateDialog sets them again when a picker is first made, and the picker listeners write
     * the chosen values back.
     */
    private var pDay = 0
    private var pHour = 0
    private var pMinute = 0
    private var pMonth = 0
    private var pYear = 0
    private lateinit var play_file_list: ListView
    /**
     * Milliseconds left on the next-call countdown, kept by CallCountDownTimer on every tick.
     */
    var secadd: Long = 0
    /**
     * Assigned only when the fail dialog is inflated. The Submit button of that dialog reads its
     * selection.
     */
    private lateinit var spin_Fail_remark: Spinner
    private lateinit var spin_eteratestatus: Spinner
    /**
     * These two success spinners are assigned when the success dialog opens.
     * JSONAsyncTaskSelectSuceesStatus and JSONAsyncTaskSelectLeadStatus bind adapters to them in
     * onPostExecute, so those tasks must start only after the dialog has set them.
     */
    private lateinit var spin_succes_remark: Spinner
    private lateinit var spin_succes_remark22: Spinner
    /**
     * Shows the autodial count text filled in by JSONAsyncTaskTelecallerAutodialCount.
     */
    private lateinit var txtAutodialCount: TextView
    //Manage change status dialog
    private var aboutDialog: Dialog? = null
    /**
     * The settings dialog made by the settings icon. It is not cancelable, so only its own buttons
     * close it.
     */
    internal var settingsDialog: Dialog? = null
    /**
     * Fail-remark dialog. It is dismissed in onResume, before a new remark flow starts, by its
     * Close button, and after JSONAsyncTaskSendFailRemark finishes.
     */
    private var viewDialogFailRemrk1: Dialog? = null
    /**
     * Reschedule dialog opened by the Schedule button of either remark dialog. Only its Cancel
     * button dismisses it.
     */
    private var viewDialogReSchedule: Dialog? = null
    /**
     * Success-remark dialog. It is dismissed in onResume, by its Close button, and after
     * JSONAsyncTaskSendSuceesRemark finishes.
     */
    private var viewDialogsuceesRemrk1: Dialog? = null
    /**
     * timerMethod declares a local value with the same name, so the countdown dialog it shows is
     * not stored in this field.
     */
    var viewDialog: Dialog? = null

    /**
     * Called when a date is picked in the picker from onCreateDialog(1). It stores the parts in
     * pYear/pMonth/pDay and writes a zero-padded yyyy-MM-dd text into edtStartDT, which must
     * already be bound by reScheduleDefault.
     */
    private val pDateSetListener = object : DatePickerDialog.OnDateSetListener {

        override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            pYear = year
            pMonth = monthOfYear
            pDay = dayOfMonth
            println("--------datepicker call--------")
            updateDisplay()
            var monthName = "";
            var dayName = "";
            // The picker gives months from 0, so padding is based on pMonth + 1. For example,
            // index 8 is written as "09" and index 9 as "10".
            if (pMonth + 1 < 10) {
                monthName = "0"
            }
            if (pDay < 10) {
                dayName = "0"
            }
            // The padding string is joined to the number before appending, so day 5 becomes "05"
            // while day 15 stays "15".
            val datesend = StringBuilder().append(pYear).append("-")
                .append(monthName + (pMonth + 1)).append("-").append(dayName + pDay)
            edtStartDT.setText(datesend.toString())
            println("Start Date Picker==$datesend")
        }


        // Builds the same yyyy-MM-dd text from the stored fields and puts it in edtStartDT.
        private fun updateDisplay() {
            var monthName = "";
            var dayName = "";
            if (pMonth + 1 < 10) {
                monthName = "0"
            }
            if (pDay < 10) {
                dayName = "0"
            }
            val datesend = StringBuilder().append(pYear).append("-")
                .append(monthName + (pMonth + 1)).append("-").append(dayName + pDay)
            edtStartDT.setText(datesend.toString())
            println("Start Date Picker==Update===$datesend")
        }
    }

    /**
     * Called when a time is picked in the 24-hour picker from onCreateDialog(2). It writes HH:mm
     * into edtStartTIME; for example, hour 9 and minute 5 become "09:05".
     */
    private val pTimeSetListener = object : TimePickerDialog.OnTimeSetListener {

        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
            // The picker passes the hour of day as 0–23, so no AM/PM marker is needed.
            pHour = hourOfDay
            pMinute = minute
            println("--------time picker call--------")
            updateDisplay()
            var hrname = "";
            var minname = "";
            if (pHour < 10) {
                hrname = "0"
            }
            if (pMinute < 10) {
                minname = "0"
            }
            val timesend = StringBuilder().append(hrname + pHour).append(":")
                .append(minname + pMinute)
            edtStartTIME.setText(timesend.toString())
            println("Start Time Picker==$timesend")
        }

        // Builds the same HH:mm text from pHour and pMinute and puts it in edtStartTIME.
        private fun updateDisplay() {
            var hrname = "";
            var minname = "";
            if (pHour < 10) {
                hrname = "0"
            }
            if (pMinute < 10) {
                minname = "0"
            }
            val timesend = StringBuilder().append(hrname + pHour).append(":")
                .append(minname + pMinute)
            edtStartTIME.setText(timesend.toString())
            println("Start Time Picker==update==$timesend")
        }

    }

    /**
     * Sends one GET in the thread pool and only logs the answer. It is used to send CallCDAPI with
     * the stored response id from Exit, Stop and the timer dialog's stop buttons. Any exception
     * turns the result into an empty string.
     */
    private inner class sendRespId : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg uri: String): String {

            var responseString: String? = ""
            try {

                System.out.println("sendtoken_url : " + uri[0])

                // The second argument, the API key at each call site here, is passed only when the
                // caller gives one. Otherwise null goes to CustomHttpClient.
                responseString = CustomHttpClient.executeHttpGet(uri[0], if (uri.size >= 2) uri[1] else null)

            } catch (e: Exception) {
                Log.e("sendtoken_url", "pushmsgfcm id get loginscreen Error :  " + e)
                responseString = ""
            }
            return responseString!!

        }

        /**
         * Nothing but logging happens with the answer, so callers never learn whether the request
         * worked.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {

                System.out.println("response : " + result)


            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }

    /**
     * Binds the views, shows the stored read delay, and wires up the buttons. It then asks for the
     * status lists and the autodial count. Because onResume follows onCreate, the count request is
     * sent twice on first launch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maincall)
        imageabt = findViewById<ImageView>(R.id.imageabt)
        imagesett = findViewById<ImageView>(R.id.imagesett)
        buttonadddetsec = findViewById<Button>(R.id.buttonadddetsec)
        txtdetsec = findViewById<TextView>(R.id.txtdetsec)
        call = findViewById<TextView>(R.id.call)
        listView1 = findViewById<ListView>(R.id.listView1)
        btnstart = findViewById<Button>(R.id.buttoncallstart)
        btnstop = findViewById<Button>(R.id.buttoncallend)
        buttonexit = findViewById<Button>(R.id.buttonexit)
        txtAutodialCount = findViewById<TextView>(R.id.txtAutodialCount)


        val ctx = this@MainActivity
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        // PREF_READ_SECOND is stored in seconds. For example, 90 becomes 90000 ms, which is shown
        // as "00:01:30".
        finalreadsec = (prefs.getInt(Config.PREF_READ_SECOND, 0) * 1000).toLong()
        val sec = finalreadsec / 1000 % 60
        val min = finalreadsec / (1000 * 60) % 60
        // Hours wrap at 24, so the display covers a delay of less than one day.
        val hrs = finalreadsec / (1000 * 60 * 60) % 24
        txtdetsec.text = ((if (hrs < 10) "0" else "") + hrs + ":"
                + (if (min < 10) "0" else "") + min + ":"
                + (if (sec < 10) "0" else "") + sec)
        secaddread = finalreadsec
        System.out.println("read sec=" + secaddread)

        // Writes the fixed PREF_SDATE value that againcallmethod, the read countdown and both
        // remark methods also write. Only the reschedule dialog's Update button stores a different
        // value, and the next remark URL carries it.
        val editor2 = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
        editor2.putString(Config.PREF_SDATE, "19800630173600")
        editor2.commit()
        // Exit sends CallCDAPI for the current response id when one is stored. It then clears the
        // response id, the outgoing number and PREF_KEY, cancels the next-call countdown, and goes
        // back to LoginActivity with the "EXIT" extra.
        buttonexit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    val usnm = prefs.getString(Config.PREF_USER_NAME, "")!!
                    val apikyem = prefs.getString(Config.PREF_APIKEY, "")!!
                    val seturl = prefs.getString(Config.PREF_HOSTURL, "crm.api-host.example")!!
                    val rspid = prefs.getString(Config.PREF_RESPONSEID, "")!!
                    // The request is sent only when user name, response id, API key and host are
                    // all non-empty. Otherwise it is skipped, but the cleanup below still runs.
                    if (usnm.length > 0 && rspid.length > 0 && apikyem.length > 0 && seturl.length > 0) {
                        // Only the user name is URL-encoded. The response id and host go into the
                        // template as they are.
                        val finalurl = Config.CallCDAPI.replace("<username>", URLEncoder.encode(usnm, "UTF-8")).replace("<rid>", rspid).replace("<host>", seturl)
                        System.out.println("callclick URL-->$finalurl")
                        sendRespId().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalurl, apikyem)

                    }
                } catch (e: Exception) {
                }

                // This runs after the URL has already read PREF_RESPONSEID, so the request still
                // carries the old id even though the stored one is emptied here.
                val editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_RESPONSEID, "")
                editor.commit()
                if (aCounter != null)
                    aCounter!!.cancel()
                val editor2 = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor2.putString(Config.PREF_OUTGOING, "")
                editor2.putString(Config.PREF_KEY, "")
                editor2.commit()
                this@MainActivity.finish()
                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                // FLAG_ACTIVITY_CLEAR_TOP together with finish() leaves LoginActivity on top once
                // this screen is closed.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                intent.putExtra("EXIT", true)
                startActivity(intent)
            }
        })
        buttonadddetsec.setOnClickListener(ReadTimerClickListener(prefs, this@MainActivity))

        // Start button. It begins the auto-dial cycle by sending the click-call request through
        // clickcallmethod.
        btnstart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {

                    clickcallmethod()


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        // Stop button. It sends the same CallCDAPI request as Exit, then halts both countdowns and
        // clears the read display, but keeps this screen open and leaves PREF_OUTGOING and
        // PREF_KEY as they are.
        btnstop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    val usnm = prefs.getString(Config.PREF_USER_NAME, "")!!
                    val apikyem = prefs.getString(Config.PREF_APIKEY, "")!!
                    val seturl = prefs.getString(Config.PREF_HOSTURL, "crm.api-host.example")!!
                    val rspid = prefs.getString(Config.PREF_RESPONSEID, "")!!
                    if (usnm.length > 0 && rspid.length > 0 && apikyem.length > 0 && seturl.length > 0) {
                        val finalurl = Config.CallCDAPI.replace("<username>", URLEncoder.encode(usnm, "UTF-8")).replace("<rid>", rspid).replace("<host>", seturl)
                        System.out.println("callclick URL-->$finalurl")




                        sendRespId().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalurl, apikyem)

                    }
                } catch (e: Exception) {
                }

                val editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_RESPONSEID, "")
                editor.commit()
                if (aCounter != null)
                    aCounter!!.cancel()
                if (aCounterread != null)
                    aCounterread!!.cancel()
                // Zeroing both counters is safe for the next cycle, because the lead tasks set
                // secaddread again before they build a new read countdown.
                secadd = 0
                secaddread = 0
                txtdetsec.text = "00:00:00"

                timerbool = false

            }
        })

        // About icon. It shows a full-screen dialog with a transparent window background and
        // starts the rotation animation on its image.
        imageabt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {

                    aboutDialog = Dialog(this@MainActivity)
                    aboutDialog!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // Android requires window features to be requested before content is set, so
                    // this call must stay ahead of setContentView.
                    aboutDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val any = inflater.inflate(R.layout.about, null)
                    aboutDialog!!.setContentView(any)
                    aboutDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                    try {
                        // A failure to set the transparent background is ignored, and the dialog
                        // is still shown.
                        aboutDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    } catch (e: Exception) {
                    }

                    aboutDialog!!.show()
                    val imagerotate = any.findViewById<ImageView>(R.id.imagerotate)
                    rotate(360f, imagerotate!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })


        // Settings icon. It opens a non-cancelable dialog filled with the stored remark-dialog
        // flag, prefix choice, read seconds and auto seconds, and hands the views to the save and
        // cancel listeners.
        imagesett.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {

                    settingsDialog = Dialog(this@MainActivity)
                    settingsDialog!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    settingsDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val any = inflater.inflate(R.layout.alertstatus, null)
                    settingsDialog!!.setContentView(any)
                    settingsDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                    try {
                        settingsDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    } catch (e: Exception) {
                    }

                    settingsDialog!!.show()
                    settingsDialog!!.setCancelable(false)

                    val chkboxremarkdlg = any.findViewById<CheckBox>(R.id.chkboxremarkdlg)
                    // Defaults to true, the same default FailRemarkmethod and SuceesRemarkmethod
                    // use, so by default a remark dialog is shown after every call.
                    chkboxremarkdlg.isChecked = prefs.getBoolean(Config.PREFS_REMARKDIALOG,true)


                    val btnsavealert = any.findViewById<Button>(R.id.btnsavealert)
                    val btncalllog = any.findViewById<Button>(R.id.btncalllog)
                    val btncancelalert = any.findViewById<Button>(R.id.btncancelalert)
                    val spinprefics = any.findViewById<Spinner>(R.id.spinprefics)
                    val edtcustome = any.findViewById<EditText>(R.id.edtcustome)
                    val edtcustomesec = any.findViewById<EditText>(R.id.edtcustomesec)
                    val edtreadsectimer = any.findViewById<EditText>(R.id.edtreadsectimer)
                    val btnrecordsetting = any.findViewById<Button>(R.id.btnrecordsetting)
                    System.out.println("before spinner")

                    //setting the spinner
                    var spinnerArrayAdapter: ArrayAdapter<String> = ArrayAdapter<String>(this@MainActivity, R.layout.spinnertitlefail, preficsarray)
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinnertitlefail)
                    spinprefics.adapter = spinnerArrayAdapter
                    spinnerArrayAdapter.notifyDataSetChanged()
                    // This local prefs hides the one from onCreate. Both point to the same default
                    // preferences.
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    var prefNum = prefs.getInt(Config.SPIN_POS_PREFERENCE, 0)
                    // The read delay is stored as an int number of seconds, and the field shows it
                    // as plain text.
                    edtreadsectimer.setText(""+prefs.getInt(Config.PREF_READ_SECOND, 0))
                    var sPref = prefs.getString(Config.PREFICS_CODE_PREFERENCE,"")
                    //setting the spinner positin earlier
                    spinprefics.setSelection(prefNum)
                    // The auto seconds are stored as a string, default "5". The remark send tasks
                    // parse this same key with Long.parseLong before starting the next-call
                    // countdown.
                    edtcustomesec.setText(""+prefs.getString(Config.PREF_AUTO_SECOND,"5"))
                    System.out.println("spinner set position")
                    spinprefics.setOnItemSelectedListener(PrefixSpinnerListener(edtcustome, sPref))

                    btncalllog.setOnClickListener(NoOpClickListener())
                    btnrecordsetting.setOnClickListener(OpenRecordingSettingsListener(this@MainActivity))

                    btnsavealert.setOnClickListener(SaveSettingsClickListener(edtreadsectimer, spinprefics, this@MainActivity, edtcustomesec, edtcustome,chkboxremarkdlg))
                    btncancelalert.setOnClickListener(CancelDialogClickListener(this@MainActivity))

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })


        // Each request is wrapped on its own so that an error in one does not stop the other.
        try {
            methodGetSuccessStatus()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            methodGetTelecallerAutodialCount()

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Turns the image from 0 to the given degrees around its center for 15000 ms a turn, with the
     * last angle kept through fillAfter. The AnimationSet is built with shareInterpolator true, so
     * its DecelerateInterpolator takes the place of the LinearInterpolator set on the rotation.
     */
    private fun rotate(degree: Float, im: ImageView) {
        val rotateAnimation = RotateAnimation(0f, degree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.interpolator = LinearInterpolator()
        // 3000 × 5 = 15000 ms for each turn.
        rotateAnimation.duration = (3000 * 5).toLong()
        rotateAnimation.fillAfter = true
        rotateAnimation.repeatCount = 100
        val animSet = AnimationSet(true)
        animSet.interpolator = DecelerateInterpolator()
        animSet.addAnimation(rotateAnimation)

        im.startAnimation(animSet)

    }


    /**
     * Builds GetTelecallerAutodialCountAPI from the stored telecaller id and host, and sends the
     * API key as the second argument. The task's onPostExecute shows the count. This runs in
     * onCreate and on every onResume.
     */
    private fun methodGetTelecallerAutodialCount() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val apik = sharedPref.getString(Config.PREF_APIKEY, "")!!
        val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
        val tid = sharedPref.getString(Config.PREF_TELLYID, "")!!
        val url = Config.GetTelecallerAutodialCountAPI
              .replace("<tallycalid>", tid)
              .replace("<host>",  hos)
        println("Telecaller Autodial Count url ===> $url")

            val task3 = JSONAsyncTaskTelecallerAutodialCount()
            task3.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                url, apik
            )
    }

    /**
     * Fetches the success-status and lead-state lists only when the static Config lists are empty.
     * The load tasks add their prompt entry before the request, so even a failed request leaves
     * one item, and later calls here do not send it again during that process.
     */
    private fun methodGetSuccessStatus() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val apik = sharedPref.getString(Config.PREF_APIKEY, "")!!
        val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
        val tid = sharedPref.getString(Config.PREF_TELLYID, "")!!

            if (Config.listChangeStatus.size <= 0) {
                val url = Config.add_feedback_sucees_status_url
                    .replace("<tallycalid>", tid)
                    .replace("<host>",  hos)
                println("Remark Sucees url ===> $url")
                val task = JSONAsyncTaskLoadSuceesStatus()
                task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    url, apik
                )
            }
            if (Config.listLeadProcessState.size <= 0) {
                val url = Config.add_feedback_lead_status_url
                          .replace("<tallycalid>", tid)
                          .replace("<host>",  hos)
                println("Remark Sucees url ===> $url")
                val task = JSONAsyncTaskLoadLeadStatus()
                task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    url, apik
                )
        }
    }

    /**
     * Checks that the login values are present, empties the stored response id, and starts the
     * click-call thread with CallCDAPI and a response id of "0". Errors while making or starting
     * the thread are shown as a toast. Network errors inside the thread are not reported here.
     */
    private fun clickcallmethod() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
        val unm = sharedPref.getString(Config.PREF_USER_NAME, "")!!
        val apik = sharedPref.getString(Config.PREF_APIKEY, "")!!
        val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
        if (unm.length > 0 && apik.length > 0 && hos.length > 0) {
            val editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
            // Empties the response id before the click-call request. ClickCallThread.kt saves the
            // new one from the answer, then loads the leads.
            editor.putString(Config.PREF_RESPONSEID, "")
            editor.commit()
            val url = Config.CallCDAPI
                .replace("<username>", URLEncoder.encode(unm, "UTF-8"))
                .replace("<rid>","0")
                .replace("<host>",  hos)
            println("callclick URL-->$url")
           try {
               val task = com.mellatix.crmapiautodialer.ClickCallThread(url, apik, unm, hos,this@MainActivity)
               task.start()
           }catch (ex:Exception){
               Toast.makeText(this@MainActivity,"Error to get Leads.", Toast.LENGTH_LONG).show()
             }
        } else {
            Toast.makeText(
                this@MainActivity,
                "Invalid Login Details.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Coming back to the foreground, for example after the dialer screen, it closes any open
     * remark dialogs and shows the last stored call details. If PREF_KEY is "CALL" and an outgoing
     * number is stored, it runs PostTask to look up that call in the call log.
     */
    override fun onResume() {
        super.onResume()
        println("on resume============")
      try {
           // Dismissing old remark dialogs here keeps PostTask's new one from stacking over a
           // stale one.
           if (viewDialogFailRemrk1 != null) {
                 viewDialogFailRemrk1!!.dismiss()
              }
      }catch (e:Exception){
              e.printStackTrace()
       }
        try {
               if (viewDialogsuceesRemrk1 != null) {
                    viewDialogsuceesRemrk1!!.dismiss()
                }
        }catch (e:Exception){
                e.printStackTrace()
        }
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val un = sharedPref.getString(Config.PREF_USER_NAME, "")
        val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")
        val lastcalx = sharedPref.getString(Config.PREF_LASTCALLDET, "")
        val logurl = "url=$hos--us--$un"
        println(logurl)
        val key = sharedPref.getString(Config.PREF_KEY, "")
        println("on resume key=$key")

        // PREF_LASTCALLDET is written by PostTask once a matching call-log entry is found.
        call.setText(lastcalx)

        // Skip, Close, Stop and Exit all clear PREF_KEY, so a resume after any of them does not
        // start a new call-log lookup.
        if (key != null && key.equals("CALL")) {
            val numberoutgoing = sharedPref.getString(Config.PREF_OUTGOING, "")
            if (numberoutgoing != null && numberoutgoing.length > 0) {
                    println("prepare for new call============")
                    try {
                        val componentName = ComponentName(this@MainActivity, CallReceiver::class.java)
                        // DONT_KILL_APP changes the component state without stopping the app
                        // process.
                        this@MainActivity.packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    val task = PostTask()
                    // The empty argument is not used. PostTask reads PREF_OUTGOING itself.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "")
            } else {
                    println("onresume not get mobile no========")
            }
        }
        try {
          this@MainActivity.methodGetTelecallerAutodialCount()
        } catch (ex: java.lang.Exception) {
          ex.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // Dismisses the about dialog when the activity leaves the foreground, so it is not left
        // showing on a hidden window.
        if (aboutDialog != null) {
            if (aboutDialog!!.isShowing()) {
                aboutDialog!!.dismiss()
            }
        }
    }

    /**
     * Shown by the lead tasks when no lead is returned. The user picks a flag, and Submit sends
     * GetEterateLeadAPI with the encoded user name and flag, closes this dialog and shows the raw
     * server answer through JSONAsyncTaskEterate.
     */
    fun getinfoReEterateLeads(){
        val viewDialogeterate = Dialog(this@MainActivity)
        viewDialogeterate.window!!.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        viewDialogeterate.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val promptView = inflater.inflate(R.layout.dialog_eterate, null)
        viewDialogeterate.setContentView(promptView)
        viewDialogeterate.getWindow()!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        try {
                    viewDialogeterate.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
         } catch (exx: java.lang.Exception) {
                }
                viewDialogeterate.show()

         val btnSubmit = promptView.findViewById<Button>(R.id.btneterate)
         val btnSubmitclose = promptView.findViewById<Button>(R.id.btneterateclose)
         spin_eteratestatus = promptView.findViewById(R.id.spin_eteratestatus)

            // Cleared before refilling so that opening the dialog again does not add the same
            // flags twice.
            listeterateStatus.clear()
            listeterateStatus.add("None")
            listeterateStatus.add("AUTO_DIAL")
            listeterateStatus.add("ALL_UN-ASSIGN")
            listeterateStatus.add("UNASSIGN")
            listeterateStatus.add("ALL_SCHEDULE_ELAPSE")
            listeterateStatus.add("ELAPSE")
            listeterateStatus.add("ALL_ASSIGN")
            listeterateStatus.add("ALLMY")
            listeterateStatus.add("ALL_SCHEDULE_TODAY")
            listeterateStatus.add("ALL_TODAY")
            listeterateStatus.add("ALL_TODAY_ASSIGN")
        // The adapter wraps listeterateStatus itself, so its items are exactly the eleven flags
        // added above.
        val arrayAdapter1 = ArrayAdapter(
                    this@MainActivity,
                    R.layout.spinnertitlefail, listeterateStatus
                )
                spin_eteratestatus.adapter = arrayAdapter1
                arrayAdapter1.notifyDataSetChanged()

                btnSubmitclose.setOnClickListener(DismissDialogClickListener(viewDialogeterate))

                btnSubmit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                val selectedMode            = spin_eteratestatus.selectedItem.toString()
                println("DashboardActivity: selectedMode===$selectedMode")
                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    val unm = sharedPref.getString(Config.PREF_USER_NAME, "")!!
                    val apik = sharedPref.getString(Config.PREF_APIKEY, "")!!
                    val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
                    // The user name and the selected flag are URL-encoded before they go into the URL.
                    val Url = Config.GetEterateLeadAPI
                                      .replace("<username>", URLEncoder.encode(unm, "UTF-8")).replace("<flg>", URLEncoder.encode(selectedMode))
                                      .replace("<host>", hos)
                                      println("eterate Send url ===> $Url")
                      try {
                             if (viewDialogeterate != null && viewDialogeterate.isShowing) {
                                viewDialogeterate.dismiss()
                            }
                      } catch (exx: Exception) {
                            exx.printStackTrace()
                      }
                                                              // The request starts after the dialog is dismissed.
                                                              // The task shows its own progress dialog while it
                                                              // waits.
                                                              val task3 = JSONAsyncTaskEterate()
                                                              task3.executeOnExecutor(
                                                                   AsyncTask.THREAD_POOL_EXECUTOR,
                                                                   Url,
                                                                   apik
                                                             )
                }
                })
    }

    /**
     * Only the about dialog is dismissed here. The other dialog fields are not touched.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (aboutDialog != null) {
            if (aboutDialog!!.isShowing()) {
                aboutDialog!!.dismiss()
            }
        }
    }



    /**
     * Loads the next lead after Skip. It resets PREF_SDATE and clears PREF_OUTGOING and PREF_KEY
     * before the request, so if nothing usable comes back, the old number is no longer stored for
     * dialing. JSONAsyncTaskLeadagain does the rest.
     */
    fun againcallmethod()  {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
        val unm = sharedPref.getString(Config.PREF_USER_NAME, "")!!
        val apik = sharedPref.getString(Config.PREF_APIKEY, "")!!
        val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
        if (unm.length > 0 && apik.length > 0 && hos.length > 0) {
            // Only the user name is URL-encoded. The host goes in as it is.
            val leadURL = Config.GetLeadAPI
                              .replace("<username>", URLEncoder.encode(unm, "UTF-8"))
                              .replace("<host>",hos)
            println("leadURL-->$leadURL")
            val editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
            editor.putString(Config.PREF_SDATE, "19800630173600")
            editor.putString(Config.PREF_OUTGOING, "")
            editor.putString(Config.PREF_KEY, "")
            editor.commit()
            val task = JSONAsyncTaskLeadagain()
            task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                leadURL, apik
            )
        } else {
            Toast.makeText(
                this@MainActivity,
                "Invalid Login Details.",
                Toast.LENGTH_LONG
            ).show()
         }
     }


    /**
     * Counts down from the secaddread field with one tick each second, shows hh:mm:ss, and dials
     * the stored number when it reaches zero. The lead tasks set secaddread to the same value they
     * pass in before calling this.
     */
    fun createCountDownTimerRead(millis: Long) {
        val aTimer = object : CountDownTimer(this.secaddread, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 65000 ms left gives 65 seconds, which is shown as "00:01:05". Hours
                // wrap at 24, as in onCreate.
                val seconds = millisUntilFinished / 1000
                val second = seconds % 60
                val minute = seconds / 60 % 60
                val hour = seconds / 3600 % 24

                txtdetsec.setText(
                    (if (hour < 10) "0" else "") + hour + ":" + (if (minute < 10) "0" else "") + minute + ":" + if (second < 10) "0$second" else second.toString() + ""
                )
                this@MainActivity.secaddread = millisUntilFinished
                this@MainActivity.timerbool = true
            }

            // On finish it clears the display, then dials only if PREF_OUTGOING holds more than 4
            // characters. If the number was cleared by Skip, Close or Exit while the timer ran, no
            // call is placed.
            override fun onFinish() {
                this@MainActivity.secaddread = 0
                txtdetsec.setText("00:00:00")
                this@MainActivity.timerbool = false
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                val outgoingNumber = sharedPref.getString(Config.PREF_OUTGOING, "")!!
                val prefix = sharedPref.getString(Config.PREFICS_CODE_PREFERENCE, "")
                println("----------$prefix")
                println("------$outgoingNumber")
                // This uses the same "longer than 4" rule the lead tasks apply before they store
                // the number and start this countdown.
                if (outgoingNumber.length > 4) {
                    val editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                        .edit()
                    // PREF_SDATE is reset before each dial, so a reschedule chosen for the
                    // previous lead is not sent with the next remark.
                    editor.putString(Config.PREF_SDATE, "19800630173600")
                    editor.commit()
                    println("CallReceiver call from mainactivity---------")
                    try {
                        val componentName = ComponentName(this@MainActivity, CallReceiver::class.java)
                        this@MainActivity.packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    // The stored prefix is put in front of the number as it is. For example,
                    // prefix "0" and a 10-digit number give "tel:0" followed by the 10 digits.
                    // ACTION_CALL dials at once and needs the CALL_PHONE permission.
                    val intent = Intent(
                        Intent.ACTION_CALL,
                        Uri.parse("tel:" + prefix + outgoingNumber)
                    )
                    startActivity(intent)
                }
            }
        }
        // Kept in aCounterread so Stop can cancel the call before the countdown ends.
        this.aCounterread= aTimer
        aTimer.start()

    }

   // Sends the auto-dial click log to the server in the background
   private class ClickCallThread(
        private val url: String,
        private val apisk: String,
        private val unm: String,
        private val hos: String,
       private val activity: Activity
    ) :
        Thread() {
        /**
         * Uses the one-argument executeHttpGet, so no API key is passed with this request.
         */
        private fun keepConnection(url: String): String = CustomHttpClient.executeHttpGet(url)

        /**
         * Sends the click-call URL and logs the "code" field of the JSON answer. On any network or
         * JSON error, PREF_KEY is cleared if no response id has been stored, which keeps onResume
         * from starting PostTask.
         */
        override fun run() {
            try {
                try {
                    println("clickcallURL  --> $url")
                    val data = keepConnection(url)
                    println("ClickCallThread:--> $data")
                    val j = JSONObject(data)
                    val code = j.getString("code")
                    println("ClickCallThread: code: $code")
                } catch (e: Exception) {
                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                    val ti = sharedPref.getString(Config.PREF_RESPONSEID, "")!!
                    if (ti == null || ti.length  == 0) {
                        val editor = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).edit()
                        editor.putString(Config.PREF_KEY, "")
                        editor.commit()
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    // Returns the details of the latest outgoing call to the given number found in the call log.
    private fun getCallDetails(mblname: String): String {
        println("call getCallDetails==")
        val sb = StringBuffer()
        try {
            println("call details==1")
            // Reads the whole call log, newest first. If the query gives no cursor, the method
            // returns an empty string.
            val managedCursor = managedQuery(
                CallLog.Calls.CONTENT_URI, null, null, null,
                CallLog.Calls.DATE + " DESC"
            ) ?: return sb.toString()
            try {
                val number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER)
                val type = managedCursor.getColumnIndex(CallLog.Calls.TYPE)
                val date = managedCursor.getColumnIndex(CallLog.Calls.DATE)
                val duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION)
                // Counter that allows only the first matching outgoing entry to be added. Because
                // rows come newest first, that entry is the latest call to the number.
                var i = 1
                while (managedCursor.moveToNext()) {
                    val phNumber = managedCursor.getString(number)
                    val callType = managedCursor.getString(type)
                    val callDate = managedCursor.getString(date)
                    // The DATE column holds epoch milliseconds, which are formatted below in the
                    // device's local time zone.
                    val callDayTime = Date(java.lang.Long.valueOf(callDate))
                    val formated_date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val mydateforstring = formated_date.format(callDayTime)
                    val callDuration = managedCursor.getString(duration)
                    var dir: String? = null
                    val dircode = Integer.parseInt(callType)
                    when (dircode) {
                        CallLog.Calls.OUTGOING_TYPE -> dir = "OUTGOING"
                        CallLog.Calls.INCOMING_TYPE -> dir = "INCOMING"
                        CallLog.Calls.MISSED_TYPE -> dir = "MISSED"
                    }
                    // The log number must equal the given string exactly, ignoring case. A number
                    // stored in a different format in the log does not match.
                    if (phNumber!!.equals(mblname, ignoreCase = true)) {
                        if (dir!!.equals("OUTGOING", ignoreCase = true) && i == 1) {
                            // PostTask splits this text on commas and ":-", and takes index 2 as
                            // the call time and index 3 as the duration. Changing the labels, the
                            // order or the separators would break that parsing.
                            sb.append(
                                "\nPhone Number:- $phNumber, \nCall Type:- $dir, \nCall Date:- $mydateforstring, \nCall duration in sec:- $callDuration"
                            )
                            i++
                            println("call details==" + i + "---" + sb)
                        }
                    }
                }

                try {
                    // Build.VERSION.SDK is the API level as a string. The cursor is closed here
                    // only below level 14.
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
    private fun FailRemarkmethod(duration: String, callingTime: String) {
        // PREF_SDATE is reset at the start, so the no-dialog branch below always sends that fixed
        // value. In the dialog branch, the Schedule button may replace it before Submit is
        // pressed.
        try {
            val prefsff = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
            val ed = prefsff.edit()
            ed.putString(Config.PREF_SDATE, "19800630173600")

            ed.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Closes a fail dialog left over from an earlier call before a new one may be made.
            if (viewDialogFailRemrk1 != null) {
                viewDialogFailRemrk1!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val context = this
        val pref_remark_fail = PreferenceManager.getDefaultSharedPreferences(context)
        val a_remarkpopup = pref_remark_fail.getBoolean(Config.PREFS_REMARKDIALOG, true)
        // With the remark-dialog setting off, the fail remark is sent at once with "None" as the
        // status and "false" for <clyn>.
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
            var url =
                Config.add_feedback_fail_url
            var cln = "false"

            // Only the call time, schedule value and status are URL-encoded. The telecaller id,
            // host and lead id go in as they are, so they must already be valid in a URL.
            url = url.replace("<tallycalid>", pr_tellid)
            url = url.replace("<clyn>", cln)

            url = url.replace("<caltime>", URLEncoder.encode(callingTime))
            url = url.replace("<scheduldatetime>", URLEncoder.encode(FSechuleDate))
            url = url.replace("<newstatus>", URLEncoder.encode("None"))
            url = url.replace("<callstatus>", "Fail")
            url = url.replace("<host>", hosturl)
            url = url.replace("<leadid>", pref_leadid)

            println("LeaadId ......===> $pref_leadid")
            println("Remark Fail Send url ===> " + url)
            // The send task dismisses the fail dialog and then starts the next-call countdown in
            // timerMethod.
            JSONAsyncTaskSendFailRemark().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                url,
                apikey
            )

        } else {
            // With the setting on, the dialog lets the user pick a reason and choose whether to
            // close the lead before sending.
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

            viewDialogFailRemrk1!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            try {
                viewDialogFailRemrk1!!.window!!.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
            } catch (e: Exception) {

            }

            viewDialogFailRemrk1!!.show()
            val yesButton = dialogView.findViewById<Button>(R.id.btnyesresp)
            val btnSchedule = dialogView.findViewById<Button>(R.id.btnSchedule)
            val btnclose = dialogView.findViewById<Button>(R.id.btnRemarkclose)
            spin_Fail_remark = dialogView.findViewById(R.id.spin_Fail_remark)
            val radio_one = dialogView.findViewById<RadioButton>(R.id.radioButtonServer11)

            // Cleared first so that reopening the dialog does not add the reasons again.
            listChangeFailStatus.clear()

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

            // Schedule opens the reschedule dialog. Its Update button writes PREF_SDATE, which
            // Submit here reads at click time, so it must come before Submit to take effect.
            btnSchedule.setOnClickListener {
                reScheduleDefault()
            }

            // Close sends no remark and starts no next-call countdown. It only clears the number
            // and PREF_KEY, so the cycle stops until Start is pressed again.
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
                // Position 0 is the "Select Fail Reason" prompt and is sent as "None". Any other
                // position sends its own text.
                val Fstatus = if (spin_Fail_remark.selectedItemPosition == 0) {
                    "None"
                } else {
                    spin_Fail_remark.selectedItem.toString()
                }

                // <clyn> is "false" when the first radio button is checked and "true" otherwise.
                var cln = "true"
                if (radio_one.isChecked) {
                    cln = "false"
                }

                // Read when Submit is pressed, so a reschedule done after the dialog opened is
                // included.
                val sDate = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    .getString(Config.PREF_SDATE, "19800630173600")
                val FSechuleDate = sDate!!.substring(0, sDate.length)
                println("SheduleDate1---->>>>$FSechuleDate")
                var url =
                    Config.add_feedback_fail_url

                val pref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                val apikey = pref.getString(Config.PREF_APIKEY, "")!!
                val hosturl = pref.getString(Config.PREF_HOSTURL, "crmapi.host.example")!!
                val pr_tellid = pref.getString(Config.PREF_TELLYID, "")!!
                val pref_leadid = pref.getString(Config.PREF_LEADID, "")!!

                url = url.replace("<tallycalid>", pr_tellid)
                url = url.replace("<clyn>", cln)

                url = url.replace("<caltime>", URLEncoder.encode(callingTime))
                url = url.replace("<scheduldatetime>", URLEncoder.encode(FSechuleDate))
                url = url.replace("<newstatus>", URLEncoder.encode(Fstatus))
                url = url.replace("<callstatus>", "Fail")
                url = url.replace("<host>", hosturl)
                url = url.replace("<leadid>", pref_leadid)

                println("LeaadId ......===> $pref_leadid")

                println("Remark Fail Send url ===> $url")
                // The URL and API key go to the task as its two parameters.
                JSONAsyncTaskSendFailRemark().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    url,
                    apikey
                )
            }
        }
    }


    /**
     * Handles a successful call. When the remark dialog preference is off, it sends the remark at
     * once. Otherwise it shows a dialog where the user picks statuses before sending. duration goes
     * into callDuration as is, while callingTime is URL-encoded into callingTime.
     */
    private fun SuceesRemarkmethod(duration: String, callingTime: String) {
        // Reset before anything else, for the same reason as in FailRemarkmethod.
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = prefs.edit()
            editor.putString(Config.PREF_SDATE, "19800630173600")
            editor.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Dismisses any fail dialog still open. The success dialog field is replaced further down.
        try {
            if (viewDialogFailRemrk1 != null) {
                viewDialogFailRemrk1!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        if (!sharedPreferences.getBoolean(Config.PREFS_REMARKDIALOG, true)) {


            println("selected remarks is===> None")

            println("selected remarks is===> None")
            println("value of edittext===>>> NA")
            // Two arguments for the task: the URL and the API key.
            val jsonArgs = arrayOfNulls<String?>(2)
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            var Sdate = prefs.getString(Config.PREF_SDATE, "19800630173600")!!

            println("Sdate==$Sdate")
            Sdate = Sdate.substring(0, Sdate.length)
            val Clyn = "false"
            val tallycallername = prefs.getString(Config.PREF_USER_NAME, "")!!
            val apiKey = prefs.getString(Config.PREF_APIKEY, "")!!
            val host = prefs.getString(Config.PREF_HOSTURL, "api.crmdialer.example")!!
            prefs.getString(Config.PREF_TELLYID, "")!!
            val LeadId = prefs.getString(Config.PREF_LEADID, "")!!
            // Only the caller name and the time, remark, schedule and status values pass through
            // URLEncoder. Lead id, host and duration are inserted as they are, so they must
            // already be valid in a URL.
            val dialurl2: String =
                Config.add_feedback_sucees_url
                    .replace("<talycallername>", URLEncoder.encode(tallycallername, "UTF-8")).replace("<clyn>", Clyn)
                    .replace("<caltime>", URLEncoder.encode(callingTime))
                    .replace("<remark>", URLEncoder.encode("NA"))
                    .replace("<scheduldatetime>", URLEncoder.encode(Sdate))
                    .replace("<sucst>", URLEncoder.encode("None"))
                    .replace("<leadst>", URLEncoder.encode("None"))
                    .replace("<newstatus>", URLEncoder.encode("None"))
                    .replace("<audiofilepath>", URLEncoder.encode("NA")).replace("<calduration>", duration)
                    .replace("<host>", host)
                    .replace("<calstatus>", "Success")
                    .replace("<leadid>", LeadId)
            println("Remark Sucees Send url ===> $dialurl2")
            jsonArgs[0] = dialurl2
            jsonArgs[1] = apiKey
            JSONAsyncTaskSendSuceesRemark().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                *jsonArgs
            )
        } else {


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
                viewDialogsuceesRemrk1!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            } catch (e: Exception) {
            }
            viewDialogsuceesRemrk1!!.show()
            val btnschedule = promptsView.findViewById<Button>(R.id.btnSchedule)
            val btnsubmit = promptsView.findViewById<Button>(R.id.btnyesresp)
            val btnclose = promptsView.findViewById<Button>(R.id.btnRemarkclose)
            val textViewkey = promptsView.findViewById<TextView>(R.id.textViewkey)
            val textViewresponse = promptsView.findViewById<TextView>(R.id.textViewresponse)
            spin_succes_remark = promptsView.findViewById<Spinner>(R.id.spin_succes_remark)
            spin_succes_remark22 =
                promptsView.findViewById<Spinner>(R.id.spin_succes_remark22)
            val editTextremark = promptsView.findViewById<EditText>(R.id.editTextremark)
            val radioButtonServer1 =
                promptsView.findViewById<RadioButton>(R.id.radioButtonServer1)
            val radioButtonServer2 =
                promptsView.findViewById<RadioButton>(R.id.radioButtonServer2)

            // If the static success-status list is empty, it is fetched, and
            // JSONAsyncTaskSelectSuceesStatus binds it to the spinner when it arrives. Otherwise
            // the cached list is bound right away.
            if (Config.listChangeStatus.size <= 0) {
                val jsonArgs = arrayOfNulls<String?>(2)

                val prefs2 = PreferenceManager.getDefaultSharedPreferences(this)
                val apiKey = prefs2.getString(Config.PREF_APIKEY, "")!!
                val host = prefs2.getString(Config.PREF_HOSTURL, "api.crmdialer.example")!!
                val TallyCalId = prefs2.getString(Config.PREF_TELLYID, "")!!
                val dialurl2: String? =
                    Config.add_feedback_sucees_status_url
                        .replace("<tallycalid>", TallyCalId).replace("<host>", host)
                println("Remark Sucees url ===> $dialurl2")
                jsonArgs[0] = dialurl2
                jsonArgs[1] = apiKey
                JSONAsyncTaskSelectSuceesStatus().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, *jsonArgs
                )
            } else {
                try {
                    // The adapter wraps Config.listChangeStatus directly, so its first item is the
                    // prompt added by the load task.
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

            // Same caching rule as above, using Config.listLeadProcessState and GetLeadProcessState.
            if (Config.listLeadProcessState.size <= 0) {
                val jsonArgs = arrayOfNulls<String?>(2)

                val prefs2 = PreferenceManager.getDefaultSharedPreferences(this)
                val apiKey = prefs2.getString(Config.PREF_APIKEY, "")!!
                val host = prefs2.getString(Config.PREF_HOSTURL, "api.crmdialer.example")!!
                val TallyCalId = prefs2.getString(Config.PREF_TELLYID, "")!!
                val dialurl2: String? =
                    Config.add_feedback_lead_status_url
                        .replace("<tallycalid>", TallyCalId).replace("<host>", host)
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
                        R.layout.spinnertitlefail, Config.listLeadProcessState
                    )
                    spin_succes_remark22.setAdapter(dataAdapter)
                    dataAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Keeps the activity for the listeners below, where "this" would not refer to it.
            val activity = this
            btnschedule.setOnClickListener {
                reScheduleDefault()
            }
            // Close here works like the fail dialog's Close: no remark is sent, and the number and
            // PREF_KEY are cleared.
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
                    editor.putString(Config.PREF_OUTGOING, "")
                    editor.putString(Config.PREF_KEY, "")
                    editor.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            btnsubmit.setOnClickListener {
                // Position 0 in each spinner is the prompt added by the load tasks, so it is sent
                // as "None".
                var tmpsts = spin_succes_remark.getSelectedItemPosition()
                var tmpsts22 = spin_succes_remark22.getSelectedItemPosition()
                var strselectedItem = "None";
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
                // A blank remark is sent as "NA". Surrounding spaces are trimmed from the text the
                // user enters.
                var txtremark = editTextremark.getText().toString().trim()
                if (txtremark.trim().length <= 0) {
                    txtremark = "NA"
                }
                println("value of edittext===>>> $txtremark")
                val jsonArgs = arrayOfNulls<String?>(2)
                val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                // Read when Submit is pressed, so a value stored by the reschedule dialog is sent.
                var Sdate = prefs.getString(Config.PREF_SDATE, "19800630173600")!!
                println("Sdate==$Sdate")
                Sdate = Sdate.substring(0, Sdate.length)
                val tallycallername = prefs.getString(Config.PREF_USER_NAME, "")!!
                val apiKey = prefs.getString(Config.PREF_APIKEY, "")!!
                val host = prefs.getString(Config.PREF_HOSTURL, "api.crmdialer.example")!!
                prefs.getString(Config.PREF_TELLYID, "")!!
                val LeadId = prefs.getString(Config.PREF_LEADID, "")!!
                // Both <leadst> and <newstatus> get the lead-state spinner's choice. <sucst> gets
                // the first spinner's choice.
                val dialurl2: String? =
                    Config.add_feedback_sucees_url
                        .replace("<talycallername>", URLEncoder.encode(tallycallername, "UTF-8")).replace("<clyn>", ClosePlan)
                        .replace("<caltime>", URLEncoder.encode(callingTime))
                        .replace("<remark>", URLEncoder.encode(txtremark))
                        .replace("<scheduldatetime>", URLEncoder.encode(Sdate))
                        .replace("<sucst>", URLEncoder.encode(strselectedItem))
                        .replace("<leadst>", URLEncoder.encode(strselectedItem22))
                        .replace("<newstatus>", URLEncoder.encode(strselectedItem22))
                        .replace("<audiofilepath>", URLEncoder.encode("NA"))
                        .replace("<calduration>", duration)
                        .replace("<host>", host)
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

    //RE-SCHEDULE START
    private fun reScheduleDefault() {
        // Builds a full-screen reschedule dialog filled with the current date and time. Update
        // stores the chosen date and time in PREF_SDATE and sends schedul_update_url for the
        // stored lead id.
        viewDialogReSchedule = Dialog(this)
        viewDialogReSchedule!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            WindowManager.LayoutParams.FLAG_DIM_BEHIND
        )
        viewDialogReSchedule!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView: View = inflater.inflate(R.layout.activity_dialog_reschedule, null)
        viewDialogReSchedule!!.setContentView(dialogView)
        // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
        viewDialogReSchedule!!.window!!.setLayout(-1, -1)

        try {
            viewDialogReSchedule!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: Exception) {
        }

        viewDialogReSchedule!!.show()
        val txtcurrentSchedule = viewDialogReSchedule!!.findViewById<TextView>(R.id.txtcurrentSchedule)

        // The picker listeners write into these fields, so the pickers must only open after this
        // dialog has set them. The Date and Time fields here open them.
        edtStartDT = viewDialogReSchedule!!.findViewById<EditText>(R.id.edtStartDT)
        edtStartTIME = viewDialogReSchedule!!.findViewById<EditText>(R.id.edtStartTIME)
        val btnUpdate = viewDialogReSchedule!!.findViewById<Button>(R.id.btnUpdate)
        val btnCancel = viewDialogReSchedule!!.findViewById<Button>(R.id.btnCancel)

        val prefff = PreferenceManager.getDefaultSharedPreferences(this);
        // PREF_SCHDATE holds the current lead's schedule date, as saved by the lead tasks.
        val scheduleDate = prefff.getString(Config.PREF_SCHDATE, "")
        // Stored dates containing 1980 or 3880 are shown as NA
        if (scheduleDate!!.contains("1980") || scheduleDate.contains("3880")) {
            txtcurrentSchedule.setText("NA")
        } else
            txtcurrentSchedule.setText("" + scheduleDate)
        // Both fields start with the current local date and time, in the same padded formats the
        // picker listeners use.
        val c = Calendar.getInstance()
        pYear = c.get(Calendar.YEAR)
        pMonth = c.get(Calendar.MONTH)
        pDay = c.get(Calendar.DAY_OF_MONTH)
        pHour = c.get(Calendar.HOUR_OF_DAY)
        pMinute = c.get(Calendar.MINUTE)
        edtStartDT.setText((pYear.toString() + "-" + (if ((pMonth + 1) < 10) "0" else "") + (pMonth + 1) + "-" + (if (pDay < 10) "0" else "") + pDay).toString())
        edtStartTIME.setText(
            ((if (pHour < 10) "0" else "") + pHour + ":" + (if (pMinute < 10) "0" else "") + pMinute).toString()
        )

        // showDialog uses Activity's managed dialogs. onCreateDialog runs only the first time for
        // each id, and later opens reuse that picker.
        edtStartDT.setOnClickListener(View.OnClickListener { v -> showDialog(1) })

        edtStartTIME.setOnClickListener(View.OnClickListener {
                v -> showDialog(2)
        })

        btnUpdate.setOnClickListener(View.OnClickListener {
                v ->
            val stDT = edtStartDT.text.toString().trim()
            val stTIME = edtStartTIME.text.toString().trim()
            println("replaced====start time: " + stTIME)
            // The date and time are joined with a space, and seconds are fixed at zero. For
            // example, time "14:07" becomes "14:07:00" after the date.
            val stDDTT = "${stDT} ${stTIME}" + ":00"
            println("====== Start Date" + stDDTT)
            // The checks look only at length: at least 10 characters for the date and 5 for the
            // time.
            if (stDT.length <10) {
                Toast.makeText(application, "Start date incorrect...!", Toast.LENGTH_LONG).show()
                return@OnClickListener
            }
            if (stTIME.length <5) {
                Toast.makeText(application, "Start Time incorrect...!", Toast.LENGTH_LONG).show()
                return@OnClickListener
            }
            val username1 = arrayOfNulls<String>(2)
            val pref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
            val APIKEY = pref.getString(Config.PREF_APIKEY, "")!!
            val HOST = pref.getString(Config.PREF_HOSTURL, "apicrm.example")!!
            val leadId = pref.getString(Config.PREF_LEADID, "")!!
            val url: String = Config.schedul_update_url
                .replace("<leadid>", leadId.toString())
                .replace("<host>", HOST.toString())
                .replace("<dt>", stDDTT.replace(" ", "%20") )
            println("URL:==${url}")
            username1[0] = url.toString()
            username1[1] = APIKEY.toString()

            var editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
            // Saved before the request is sent. The next remark Submit sends this value whether or
            // not the server update worked.
            editor.putString(Config.PREF_SDATE, "${stDDTT}")
            editor.commit()

            // The dialog stays open after Update. Only Cancel dismisses it.
            JSONAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *username1)

        }
        )

        btnCancel.setOnClickListener(View.OnClickListener {
                v -> viewDialogReSchedule!!.dismiss()
        }
        )

    }

    /**
     * Id 1 makes a date picker and id 2 a 24-hour time picker, both starting at the current time.
     * Any other id gives null.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            1 -> {
                println("=========case dialog start date-------")
                val c = Calendar.getInstance()
                pYear = c.get(Calendar.YEAR)
                pMonth = c.get(Calendar.MONTH)
                pDay = c.get(Calendar.DAY_OF_MONTH)
                return DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay)
            }
            2 -> {
                println("=========case dialog start timeime-------")
                val mcurrentTime = Calendar.getInstance()
                pHour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                pMinute = mcurrentTime.get(Calendar.MINUTE)
                // The last argument true makes the picker use 24-hour format, matching the HH:mm
                // text.
                return TimePickerDialog(this, pTimeSetListener, pHour, pMinute, true)
            }
        }
        return null
    }

    //END RESCHEDULE
    //TIMERHADLER-->

    fun timerMethod(sec1: Long) {
        // Shows the non-cancelable next-call countdown for sec1 seconds. Its buttons skip to the
        // next lead, stop the cycle, add 10 seconds, or stop and log out. Both remark send tasks
        // call this with the PREF_AUTO_SECOND value.
        println("==========timerMethod==========")
        try {
            val viewDialog = Dialog(this@MainActivity);
            viewDialog.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            );
            viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            val li =
                getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater;
            val viewDialogView = li.inflate(R.layout.callseconds, null);
            viewDialog.setContentView(viewDialogView);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and content height.
            viewDialog.window!!.setLayout(-1, -2);
            try {
                viewDialog.window!!
                    .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            } catch (e: Exception) {
            }
            viewDialog.show();
            viewDialog.setCancelable(false);

            val btnhrs = viewDialogView.findViewById<Button>(R.id.btnhours)
            val btnminutes = viewDialogView.findViewById<Button>(R.id.btnminutes)
            val btnseconds = viewDialogView.findViewById<Button>(R.id.btnseconds)

            val btnstophandler = viewDialogView.findViewById<Button>(R.id.btnstophandler)
            val btnskiptimer = viewDialogView.findViewById<Button>(R.id.btnskiptimer)
            val btnstoptimer = viewDialogView.findViewById<Button>(R.id.btnstoptimer)
            val btnaddseconds = viewDialogView.findViewById<Button>(R.id.btnaddseconds)
            // Seconds are turned into milliseconds for CallCountDownTimer, which gets the three
            // time buttons and this dialog.
            secadd = sec1 * 1000
            aCounter = CallCountDownTimer(
                btnhrs!!,
                btnminutes!!,
                btnseconds!!,
                this@MainActivity,
                viewDialog,
                secadd
            ).start()

            // Skip cancels the countdown, closes the dialog, clears the number and PREF_KEY, then
            // loads the next lead through againcallmethod.
            btnskiptimer.setOnClickListener(View.OnClickListener {
                    v ->
                if (aCounter != null) {
                    aCounter!!.cancel()
                }
                viewDialog.dismiss()
                var editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_OUTGOING, "")
                editor.putString(Config.PREF_KEY, "")
                editor.commit()
                againcallmethod()
            }
            )

            // Stop sends CallCDAPI for the stored response id when all login values are present.
            // It then cancels the countdown, closes the dialog and clears the number, PREF_KEY and
            // response id, while staying on this screen.
            btnstoptimer.setOnClickListener(View.OnClickListener {
                    v ->
                try {
                    val pref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    val RECClickSTART = pref.getString(Config.PREF_USER_NAME, "")!!
                    val RCAPIKEY = pref.getString(Config.PREF_APIKEY, "")!!
                    val HOST = pref.getString(Config.PREF_HOSTURL, "apicrm.example")!!
                    val RESPONSEID = pref.getString(Config.PREF_RESPONSEID, "")!!
                    // The request is skipped, but the cleanup still runs, when any of the four
                    // values is empty.
                    if (RECClickSTART.length > 0 && RESPONSEID.length > 0 && RCAPIKEY.length > 0 && HOST.length > 0) {
                        val username1 = arrayOfNulls<String>(2)
                        val checkStatus = Config.CallCDAPI.replace("<username>", URLEncoder.encode(RECClickSTART, "UTF-8")).replace(
                            "<rid>",
                            RESPONSEID.toString()
                        ).replace("<host>", HOST.toString())
                        println("callclick URL-->" + checkStatus)
                        username1[0] = checkStatus.toString()
                        username1[1] = RCAPIKEY.toString()
                        sendRespId().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            *username1
                        )
                    }
                } catch (ex: java.lang.Exception) {
                }
                if (aCounter != null) {
                    aCounter!!.cancel()
                }
                viewDialog.dismiss()
                var editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_OUTGOING, "")
                editor.putString(Config.PREF_KEY, "")
                editor.putString(Config.PREF_RESPONSEID, "")
                editor.commit()
            }
            )

            // Clears the number and PREF_KEY, then restarts the countdown with 10 seconds more.
            btnaddseconds.setOnClickListener(View.OnClickListener {
                    v ->
                var editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_OUTGOING, "")
                editor.putString(Config.PREF_KEY, "")
                editor.commit()
                // CallCountDownTimer keeps secadd at the time left, so each press restarts the
                // countdown from what remains plus 10 s. For example, a 30 s timer with 12 s left
                // becomes a fresh 22 s timer.
                secadd += 10000
                if (aCounter != null) {
                    aCounter!!.cancel()
                }
                aCounter = CallCountDownTimer(
                    btnhrs,
                    btnminutes,
                    btnseconds,
                    this@MainActivity,
                    viewDialog,
                    secadd
                ).start()

            }
            )
            // Does the same as the stop button above, then finishes this activity and opens
            // LoginActivity with CLEAR_TOP and the "EXIT" extra, as the Exit button does.
            btnstophandler.setOnClickListener(View.OnClickListener {
                    v ->
                try {
                   val pref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    val RECClickSTART = pref.getString(Config.PREF_USER_NAME, "")!!
                    val RCAPIKEY = pref.getString(Config.PREF_APIKEY, "")!!
                    val HOST = pref.getString(Config.PREF_HOSTURL, "apicrm.example")!!
                    val RESPONSEID = pref.getString(Config.PREF_RESPONSEID, "")!!
                    if (RECClickSTART.length > 0 && RESPONSEID.length > 0 && RCAPIKEY.length > 0 && HOST.length > 0) {
                        val username1 = arrayOfNulls<String>(2)
                        val checkStatus = Config.CallCDAPI.replace("<username>", URLEncoder.encode(RECClickSTART, "UTF-8")).replace(
                            "<rid>",
                            RESPONSEID.toString()
                        ).replace("<host>", HOST.toString())
                        println("callclick URL-->" + checkStatus)
                        username1[0] = checkStatus.toString()
                        username1[1] = RCAPIKEY.toString()
                        sendRespId().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            *username1
                        )
                    }
                } catch (ex: java.lang.Exception) {
                }
                if (aCounter != null) {
                    aCounter!!.cancel()
                }
                viewDialog.dismiss()
                var editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_OUTGOING, "")
                editor.putString(Config.PREF_KEY, "")
                editor.putString(Config.PREF_RESPONSEID, "")
                editor.commit()
                finish()
                val intent = Intent(this@MainActivity, LoginActivity::class.java)

                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("EXIT", true)
                startActivity(intent)
            }
            )

        } catch (e: Exception) {
            e.printStackTrace();
        }
    }


    // Counts down from the current secadd value, showing the remaining time on the three buttons
    private fun createCountDownTimer(secadd2: Long, btnhrs: Button, btnminutes: Button, btnseconds: Button, dialog: Dialog) {
        // Ticks once a second. The total must already be in milliseconds.
        aCounter = object : CountDownTimer(secadd, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                // For example, 3725 seconds left is shown as "01", "02" and "05".
                btnhrs.text = String.format("%02d", seconds / 3600)
                btnminutes.text = String.format("%02d", seconds % 3600 / 60)
                btnseconds.text = String.format("%02d", seconds % 60)
            }

            override fun onFinish() {
                // Checking isShowing avoids dismissing a dialog that Skip or Stop has already
                // closed.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
        aCounter!!.start()
    }

    /**
     * Sends the reschedule update behind a progress dialog. The toast only tells whether the
     * answer text contains the character "1".
     */
    inner class JSONAsyncTask : AsyncTask<String?, Void?, Boolean>() {
        var data = ""
        private val progressDialog = ProgressDialog(this@MainActivity)
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setMessage("Please Wait")
            progressDialog.show()
        }

        override fun doInBackground(vararg urls: String?): Boolean {
            try {
                println("url===" + urls[0])

                val result = CustomHttpClient.executeHttpGet(urls[0], urls.getOrNull(1))
                data = result
                println("Line===>$result")

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Always returns true. Success is decided from data in onPostExecute.
            return true
        }

        override fun onPostExecute(response: Boolean) {
            progressDialog.dismiss()
            println("response ====$response")

            // Any answer containing a "1" anywhere counts as success. After a network error, data
            // stays "" and the failure toast is shown.
            if (data.contains("1")) {
                Toast.makeText(this@MainActivity, "Reschedule Successfully Updated...", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this@MainActivity, "Failed To Update Reschedule...", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Sends the re-iterate request behind a progress dialog and shows the raw answer as a toast.
     */
    inner class JSONAsyncTaskEterate : AsyncTask<String?, Void?, Boolean>() {
        var data = ""
        var responseCodeFail = ""
        private val progressDialog = ProgressDialog(this@MainActivity)
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setMessage("Please Wait")
            progressDialog.show()
        }

        override fun doInBackground(vararg urls: String?): Boolean {
            try {
                println("url===" + urls[0])

                val result = CustomHttpClient.executeHttpGet(urls[0], urls.getOrNull(1))
                data = result
                println("Line===>$result")
                val json = JSONArray(result)
                println("length is: " + json.length())
                for (i in 0 until json.length()) {
                    val jsonChildNode = json.getJSONObject(i)
                    // When the array has several elements, the last responseCode wins.
                    responseCodeFail = jsonChildNode.getString("responseCode")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }

        override fun onPostExecute(response: Boolean) {
            progressDialog.dismiss()
            println("Send Fail Remark response ====$response")

            Toast.makeText(this@MainActivity, "" + data, Toast.LENGTH_LONG).show()
            if (!response) {
                Toast.makeText(this@MainActivity, "Unable to fetch data from server", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Loads leads into arraylist. Each element is parsed inside its own try, so an element with a
     * missing key is skipped and the rest are still added.
     */
    inner class JSONAsyncTaskLead : AsyncTask<String?, Void?, Boolean>() {
        private val progressDialog = ProgressDialog(this@MainActivity)
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setMessage("Please Wait")
            progressDialog.show()
        }

        override fun doInBackground(vararg urls: String?): Boolean {
            try {
                println("url===" + urls[0])
                // Cleared on the background thread before the request. If the request or the JSON
                // parse fails, the list stays empty.
                arraylist.clear()

                val result = CustomHttpClient.executeHttpGet(urls[0], urls.getOrNull(1))
                println("Line===>$result")
                val json = JSONArray(result)
                println("length is: " + json.length())
                for (i in 0 until json.length()) {
                    try {
                        val jsonChildNode = json.getJSONObject(i)
                        println("location at: $i")
                        val objItem = ModelClassLead()
                        // getString throws when a key is missing, which drops only this element.
                        objItem.leaadId = jsonChildNode.getString("leaadId")

                        objItem.firstName = jsonChildNode.getString("firstName")
                        objItem.lastName = jsonChildNode.getString("lastName")
                        objItem.categoryId = jsonChildNode.getString("categoryId")
                        objItem.email = jsonChildNode.getString("email")
                        objItem.mobileNo = jsonChildNode.getString("mobileNo")
                        objItem.leadProcessStatus = jsonChildNode.getString("leadProcessStatus")
                        objItem.staffId = jsonChildNode.getString("staffId")
                        objItem.companyId = jsonChildNode.getString("companyId")
                        objItem.sheduleDate = jsonChildNode.getString("sheduleDate")
                        objItem.createDate = jsonChildNode.getString("createDate")
                        objItem.leadState = jsonChildNode.getString("leadState")
                        objItem.leadType = jsonChildNode.getString("leadType")
                        objItem.tallyCalletId = jsonChildNode.getString("tallyCalletId")
                        objItem.autoDial = jsonChildNode.getString("autoDial")
                        objItem.companyName = jsonChildNode.getString("companyName")
                        objItem.website = jsonChildNode.getString("website")
                        objItem.country = jsonChildNode.getString("Country")
                        objItem.state = jsonChildNode.getString("state")
                        objItem.city = jsonChildNode.getString("city")
                        arraylist.add(objItem)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }

        /**
         * If there is at least one lead, the first lead's id and schedule date are saved. Only
         * when its number is longer than 4 characters is the number also saved, the list shown and
         * the read countdown started. An empty list clears the lead keys and opens the re-iterate
         * dialog.
         */
        override fun onPostExecute(response: Boolean) {
            println("adapter size====> " + arraylist.size)
            progressDialog.dismiss()
            if (arraylist.size > 0) {
                val objItem = arraylist[0]
                val leadmob = objItem.mobileNo!!.trim()
                // getString gives the text "null" for JSON null, and the replace turns that into
                // an empty string. It also removes "null" wherever it appears inside the value.
                val leadid = objItem.leaadId!!.trim().replace("null", "")
                val leadscheduledate = objItem.sheduleDate!!.trim().replace("null", "")
                val prefs = PreferenceManager
                        .getDefaultSharedPreferences(this@MainActivity)
                val editor = prefs.edit()
                editor.putString(Config.PREF_LEADID, "" + leadid)
                editor.putString(Config.PREF_SCHDATE, "" + leadscheduledate)
                editor.commit()
                if (leadmob.length > 4) {
                    val currentTime = System.currentTimeMillis()
                    val date = Date(currentTime)
                    val ftime = date.time
                    val prefs1 = PreferenceManager
                            .getDefaultSharedPreferences(this@MainActivity)
                    val editor1 = prefs1.edit()
                    // PREF_DATE gets the current time in epoch milliseconds, written together with
                    // the number that will be dialed.
                    editor1.putLong(Config.PREF_DATE, ftime)
                    editor1.putString(Config.PREF_OUTGOING, leadmob)
                    editor1.commit()
                    if (aboutDialog != null && aboutDialog!!.isShowing) {
                        aboutDialog!!.dismiss()
                    }
                    listadap = MultiColumnList(this@MainActivity, arraylist)
                    listView1.adapter = listadap
                    listadap!!.notifyDataSetChanged()
                    val prefs2 = PreferenceManager
                            .getDefaultSharedPreferences(this@MainActivity)
                    // The read delay is read again here, so a change saved in settings applies to
                    // the next lead.
                    val awaitsec = prefs2.getInt(Config.PREF_READ_SECOND, 0)
                    finalreadsec = (awaitsec * 1000).toLong()
                    secaddread = finalreadsec
                    createCountDownTimerRead(secaddread)
                }
            } else {
                val prefs = PreferenceManager
                        .getDefaultSharedPreferences(this@MainActivity)
                val editor = prefs.edit()
                editor.putString(Config.PREF_OUTGOING, "")
                editor.putString(Config.PREF_KEY, "")
                editor.putString(Config.PREF_LEADID, "")
                editor.putString(Config.PREF_SCHDATE, "")
                editor.commit()
                Toast.makeText(this@MainActivity, "There is no any Leads to Call.", Toast.LENGTH_LONG).show()
                getinfoReEterateLeads()
            }
        }
    }

    companion object {
        /**
         * Finds the newest call-log entry and, if it lasted more than 0 seconds, searches for its
         * recording. It then copies the file to cache and hands it to RecordingUploader. Because
         * it sleeps between attempts, it must run off the main thread; PostTask starts it on a new
         * Thread.
         */
        @JvmStatic
        fun processLastCall(ctx: Context, authToken: String) {
            println("=========enter in processLastCall=========")
            val projection = arrayOf(
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.DATE,
                    CallLog.Calls.DURATION
            )
            var c: Cursor? = null
            var number: String? = ""
            var callDate = 0L
            var duration = 0L
            try {
                c = ctx.contentResolver.query(
                        CallLog.Calls.CONTENT_URI, projection, null, null,
                        CallLog.Calls.DATE + " DESC"
                )
                // With DATE DESC sorting, the first row is the most recent call of any type to any
                // number.
                if (c != null && c.moveToFirst()) {
                    val numberIdx = c.getColumnIndex(CallLog.Calls.NUMBER)
                    val dateIdx = c.getColumnIndex(CallLog.Calls.DATE)
                    val durIdx = c.getColumnIndex(CallLog.Calls.DURATION)

                    number = c.getString(numberIdx)
                    callDate = c.getLong(dateIdx)
                    duration = c.getLong(durIdx)
                    println("call log==$number==$callDate===$duration")
                } else {
                    println("processLastCall: no call log rows")
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            } finally {
                // The finally block closes the cursor on the early returns too.
                c?.close()
            }
            // Skip if call was missed or rejected (no recording)
            if (duration <= 0) {
                println("processLastCall: missed/rejected call, no recording")
                return
            }
            var recording: RecordingFinder.Recording? = null
            // The first attempt is immediate. Then it waits 2, 5, 10 and 20 seconds before the
            // next tries, so it may wait up to 37 seconds in all before giving up.
            val retryDelays = intArrayOf(0, 2000, 5000, 10000, 20000)
            for (delay in retryDelays) {
                if (delay > 0) {
                    try {
                        Thread.sleep(delay.toLong())
                    } catch (e: InterruptedException) {
                        // ignore
                    }
                }
                recording = RecordingFinder.findForCall(ctx, callDate, duration, number)
                if (recording != null) {
                    Log.d("Rec", "found on retry after ${delay}ms: ${recording.name}")
                    break
                }
                Log.d("Rec", "not found yet, retry... (${delay}ms)")
            }
            if (recording == null) {
                Log.w("Rec", "no recording after retries for $number")
                return
            }
            Log.d("Rec", "found recording: ${recording.name}... ($number)")
            // The recording is copied to a file because the uploader takes a File while the finder
            // gives a content Uri.
            val tmp = copyUriToTemp(ctx, recording.uri, recording.name)
            if (tmp == null) {
                Log.e("Rec", "could not read SAF file")
                return
            }
            RecordingUploader.upload(
                ctx, tmp, authToken, number, callDate, duration,
                ProcessLastCallCallback()
            )
        }


        /**
         * Copies the content behind uri into the cache directory under the given name, or under
         * rec_<millis> when the name is null. A file with the same name is overwritten. Any error,
         * including a null uri, gives null.
         */
        @JvmStatic
        fun copyUriToTemp(ctx: Context, uri: Uri?, name: String?): File? {
            return try {
                val out = File(ctx.cacheDir, name ?: "rec_${System.currentTimeMillis()}")
                ctx.contentResolver.openInputStream(uri!!).use { input ->
                    FileOutputStream(out).use { output ->
                        if (input == null) return null
                        val buf = ByteArray(8192)
                        var len: Int
                        // Copies in 8 KB chunks until read returns a value that is not positive.
                        while (input.read(buf).also { len = it } > 0) output.write(buf, 0, len)
                    }
                }
                out
            } catch (e: Exception) {
                Log.e("Rec", "copyUriToTemp failed", e)
                null
            }
        }
    }

    /**
     * Fills Config.listLeadProcessState but never binds a spinner, unlike
     * JSONAsyncTaskSelectLeadStatus.
     */
    inner class JSONAsyncTaskLoadLeadStatus : AsyncTask<String, Void, String>() {

        var data = ""

        override fun doInBackground(vararg params: String): String? {
            try {
                System.out.println("url===" + params[0])
                // The list is cleared and given its prompt on the background thread, before the
                // request. Index 0 is then always that prompt, and the server's states follow it.
                Config.listLeadProcessState.clear()
                Config.listLeadProcessState.add("Select Lead Process State")
                data = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))
                System.out.println("Line===>" + data)


                return data
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return data
        }

        override fun onPostExecute(result: String) {

            try {

                // Parses the data field, which holds the same text doInBackground returned. If the
                // answer is not a JSON array, the list keeps only the prompt.
                val reader1 = JSONArray(data)

                System.out.println("length is: " + reader1.length())
                for (i in 0 until reader1.length()) {
                    val Train = reader1.getJSONObject(i)
                    // Each element's State_Name becomes one spinner entry, in server order.
                    val UserName = Train.getString("State_Name")

                    Config.listLeadProcessState.add(UserName)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }


    }

    /**
     * Fills Config.listChangeStatus without binding it to a spinner. It is the preload used by
     * methodGetSuccessStatus.
     */
    inner class JSONAsyncTaskLoadSuceesStatus : AsyncTask<String, Void, String>() {

        var data = ""

        override fun doInBackground(vararg params: String): String? {
            try {
                System.out.println("url===" + params[0])
                Config.listChangeStatus.clear()
                // Same prompt as JSONAsyncTaskSelectSuceesStatus adds, so the success dialog maps
                // index 0 to "None" whichever task filled the list.
                Config.listChangeStatus.add("Select Process State")
                data = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))
                System.out.println("Line===>" + data)


                return data
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return data
        }

        override fun onPostExecute(result: String) {

            try {

                val reader1 = JSONArray(data)

                System.out.println("length is: " + reader1.length())
                for (i in 0 until reader1.length()) {
                    val Train = reader1.getJSONObject(i)
                    val UserName = Train.getString("State_Name")

                    Config.listChangeStatus.add(UserName)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    /**
     * Sends the fail remark behind a progress dialog. Afterwards it shows the raw answer, closes
     * the fail dialog and starts the next-call countdown whether the request worked or not.
     */
    inner class JSONAsyncTaskSendFailRemark : AsyncTask<String, Void, Boolean>() {
        var responseCodeFail = ""
        private val progressDialog = ProgressDialog(this@MainActivity)
        var data = ""
        override fun onPreExecute() {
            super.onPreExecute()
            this.progressDialog!!.setMessage("Please Wait")
            progressDialog.show()
        }

        override fun doInBackground(vararg params: String): Boolean? {
            try {
                System.out.println("url===" + params[0])

                data = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))
                System.out.println("Line===>" + data)

                val reader1 = JSONArray(data)

                System.out.println("length is: " + reader1.length())
                for (i in 0 until reader1.length()) {
                    val Train = reader1.getJSONObject(i)
                    // The last responseCode is kept. Nothing shown here reads it.
                    responseCodeFail = Train.getString("responseCode")

                }

                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        override fun onPostExecute(result: Boolean) {
            progressDialog.dismiss()
            System.out.println("Send Fail Remark response ====$result")
            Toast.makeText(this@MainActivity, "" + data, Toast.LENGTH_LONG).show()

            try {
                if (viewDialogFailRemrk1 != null) {
                    viewDialogFailRemrk1!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                var timeInSecond = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                        .getString(Config.PREF_AUTO_SECOND, "5")
                // PREF_AUTO_SECOND is a string. Text that is not a number throws and is caught
                // below, so no countdown starts and the cycle stops.
                var finalTimeInSecond = java.lang.Long.parseLong(timeInSecond!!)


                // Zero or negative values become 1 second. For example, "0" and "-3" both give a
                // 1-second countdown.
                if (finalTimeInSecond <= 0) {
                    finalTimeInSecond = 1
                }
                timerMethod(finalTimeInSecond)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (!result) {
                Toast.makeText(this@MainActivity, "Unable to fetch data from server", Toast.LENGTH_LONG).show()
            }
        }


    }

    /**
     * Sends the success remark. The flow after it matches JSONAsyncTaskSendFailRemark, but it
     * dismisses the success dialog.
     */
    inner class JSONAsyncTaskSendSuceesRemark : AsyncTask<String, Void, Boolean>() {

        private val progressDialog = ProgressDialog(this@MainActivity)
        var responseCodeSucess = ""
        var data = ""

        override fun onPreExecute() {
            super.onPreExecute()
            this.progressDialog!!.setMessage("Please Wait")
            progressDialog.show()
        }

        override fun doInBackground(vararg params: String): Boolean? {
            try {
                System.out.println("Send Remark url===" + params[0])

                data = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))
                System.out.println("Send Remark Line===>" + data)

                val reader1 = JSONArray(data)

                System.out.println("length is: " + reader1.length())
                for (i in 0 until reader1.length()) {
                    val Train = reader1.getJSONObject(i)
                    responseCodeSucess = Train.getString("responseCode")

                }

                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        override fun onPostExecute(result: Boolean) {
            progressDialog.dismiss()
            System.out.println("response sucess Send Remark ====$result")
            Toast.makeText(this@MainActivity, "" + data, Toast.LENGTH_LONG).show()
            try {
                if (viewDialogsuceesRemrk1 != null) {
                    viewDialogsuceesRemrk1!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val timeInSecond = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                        .getString(Config.PREF_AUTO_SECOND, "5")
                // Same parsing and 1-second minimum as in the fail task.
                var finalTimeInSecond = java.lang.Long.parseLong(timeInSecond!!)



                if (finalTimeInSecond <= 0) {
                    finalTimeInSecond = 1
                }
                timerMethod(finalTimeInSecond)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (!result) {
                Toast.makeText(this@MainActivity, "Unable to fetch data from server", Toast.LENGTH_LONG).show()
            }
        }


    }

    /**
     * Loads the next lead after Skip and handles the answer the same way JSONAsyncTaskLead does.
     * Here the whole loop sits in one try, so the first bad element stops parsing, and the leads
     * already added are kept.
     */
    inner class JSONAsyncTaskLeadagain : AsyncTask<String, Void, Boolean>() {

        private val progressDialog = ProgressDialog(this@MainActivity)

        override fun onPreExecute() {
            super.onPreExecute()
            this.progressDialog!!.setMessage("Please Wait")
            progressDialog.show()
        }

        override fun doInBackground(vararg params: String): Boolean? {
            try {
                System.out.println("url===" + params[0])
                arraylist.clear()
                val line = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))
                System.out.println("Line===>" + line)
                val reader11 = JSONArray(line)
                System.out.println("length is: " + reader11.length())
                for (i in 0 until reader11.length()) {
                    val Train = reader11.getJSONObject(i)
                    System.out.println("location at: $i")
                    val view1 = ModelClassLead()
                    view1.leaadId = Train.getString("leaadId")
                    view1.firstName = Train.getString("firstName")
                    view1.lastName = Train.getString("lastName")
                    view1.categoryId = Train.getString("categoryId")
                    view1.email = Train.getString("email")
                    view1.mobileNo = Train.getString("mobileNo")
                    view1.leadProcessStatus = Train.getString("leadProcessStatus")
                    view1.staffId = Train.getString("staffId")
                    view1.companyId = Train.getString("companyId")
                    view1.sheduleDate = Train.getString("sheduleDate")
                    view1.createDate = Train.getString("createDate")
                    view1.leadState = Train.getString("leadState")
                    view1.leadType = Train.getString("leadType")
                    view1.tallyCalletId = Train.getString("tallyCalletId")
                    view1.autoDial = Train.getString("autoDial")
                    view1.companyName = Train.getString("companyName")
                    view1.website = Train.getString("website")
                    view1.country = Train.getString("Country")
                    view1.state = Train.getString("state")
                    view1.city = Train.getString("city")
                    arraylist.add(view1)
                }


                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        override fun onPostExecute(result: Boolean) {
            System.out.println("adapter size====> " + arraylist.size)
            progressDialog.dismiss()
            if (arraylist.size > 0) {

                val mobnw = arraylist[0].mobileNo!!.trim()
                // The literal "null" text is removed, as in JSONAsyncTaskLead.
                val leadidnw = arraylist[0].leaadId!!.trim().replace("null", "")
                val schnw = arraylist[0].sheduleDate!!.trim().replace("null", "")
                var editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_LEADID, "" + leadidnw)
                editor.putString(Config.PREF_SCHDATE, "" + schnw)
                editor.commit()

                // A number of 4 characters or fewer is not stored or dialed, and no read countdown
                // starts. The lead id and schedule date saved above remain.
                if (mobnw.length > 4) {

                    val millis = System.currentTimeMillis()
                    val dt = Date(millis)
                    val fintime = dt.time

                    editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                    editor.putLong(Config.PREF_DATE, fintime)
                    editor.putString(Config.PREF_OUTGOING, mobnw)
                    editor.commit()

                    if (aboutDialog != null) {
                        if (aboutDialog!!.isShowing) {
                            aboutDialog!!.dismiss()
                        }
                    }

                    listadap = MultiColumnList(this@MainActivity, arraylist)
                    listView1.setAdapter(listadap)
                    listadap!!.notifyDataSetChanged()

                    // Read again so the current settings value sets how long to wait before
                    // dialing.
                    val TIMEOUT_READ = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                            .getInt(Config.PREF_READ_SECOND, 0)

                    finalreadsec = (TIMEOUT_READ * 1000).toLong()

                    secaddread = finalreadsec

                    createCountDownTimerRead(secaddread)
                }
            } else {
                var editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_OUTGOING, "")
                editor.putString(Config.PREF_KEY, "")
                editor.putString(Config.PREF_LEADID, "")
                editor.putString(Config.PREF_SCHDATE, "")
                editor.commit()
                Toast.makeText(this@MainActivity, "There is no any Leads to Call.", Toast.LENGTH_LONG).show()
                getinfoReEterateLeads()
            }
        }


    }

    /**
     * Refills Config.listChangeStatus on the background thread and binds it to spin_succes_remark
     * in onPostExecute. The success dialog must already be open so the spinner is assigned.
     */
    inner class JSONAsyncTaskSelectSuceesStatus : AsyncTask<String, Void, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean? {
            try {

                System.out.println("url===" + params[0])
                Config.listChangeStatus.clear()
                Config.listChangeStatus.add("Select Process State")
                val line = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))
                System.out.println("Line===>" + line)
                val reader1 = JSONArray(line)

                System.out.println("length is: " + reader1.length())
                for (i in 0 until reader1.length()) {
                    val Train = reader1.getJSONObject(i)
                    val UserName = Train.getString("State_Name")

                    Config.listChangeStatus.add(UserName)
                }

                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        override fun onPostExecute(result: Boolean) {

            try {

                // If spin_succes_remark has not been assigned yet, the error is caught, and the
                // list stays filled for the next dialog.
                val adapterstage = ArrayAdapter(this@MainActivity, R.layout.spinnertitlefail, Config.listChangeStatus)
                spin_succes_remark.adapter = adapterstage
                adapterstage.notifyDataSetChanged()

            } catch (e: Exception) {
                e.printStackTrace()
            }


            if (!result) {
                Toast.makeText(this@MainActivity, "Unable to fetch data from server", Toast.LENGTH_LONG).show()
            }
        }


    }

    /**
     * Refills Config.listLeadProcessState and binds it to spin_succes_remark22.
     */
    inner class JSONAsyncTaskSelectLeadStatus : AsyncTask<String, Void, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean? {
            try {

                System.out.println("url===" + params[0])
                // The prompt goes in first, so spinner index 0 is always "Select Lead Process
                // State".
                Config.listLeadProcessState.clear()
                Config.listLeadProcessState.add("Select Lead Process State")
                val line = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))
                System.out.println("Line===>" + line)
                val reader1 = JSONArray(line)

                System.out.println("length is: " + reader1.length())
                for (i in 0 until reader1.length()) {
                    val Train = reader1.getJSONObject(i)
                    val UserName = Train.getString("State_Name")

                    Config.listLeadProcessState.add(UserName)
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        override fun onPostExecute(result: Boolean) {
            try {

                val adapterstage = ArrayAdapter(this@MainActivity, R.layout.spinnertitlefail, Config.listLeadProcessState)
                spin_succes_remark22.adapter = adapterstage
                adapterstage.notifyDataSetChanged()

            } catch (e: Exception) {
                e.printStackTrace()
            }


            if (!result) {
                Toast.makeText(this@MainActivity, "Unable to fetch data from server", Toast.LENGTH_LONG).show()
            }
        }


    }


     /**
      * Fetches the autodial count and shows it. If the answer is not a JSON array or is empty, the
      * text view keeps its old text.
      */
     inner class JSONAsyncTaskTelecallerAutodialCount : AsyncTask<String, Void, String>() {

        var data = ""

        override fun doInBackground(vararg params: String?): String {
            try {

                println("url===" + params[0])
                //Connect to the website
                data = CustomHttpClient.executeHttpGet(params.get(0), params.getOrNull(1))

                println("Line===>$data")

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return data
        }

        override fun onPostExecute(result: String) {
            try {
                val jsonarray1 = JSONArray(data)
                var count = ""
                if(jsonarray1.length()>0){
                    // Only the first element's "count" field is used.
                    count = jsonarray1.getJSONObject(0).getString("count")

                    try {

                        txtAutodialCount.text = "Total Autodial Count : " + count
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * List adapter for the loaded leads. Each row shows up to eight labeled lines, and any line
     * whose text is empty after removing "N/A" is hidden.
     */
    private inner class MultiColumnList(context: Context, arrayhead: List<ModelClassLead>) : BaseAdapter() {
        /**
         * The holder is a single field that each getView call overwrites, so it is only valid
         * inside the call that set it.
         */
        private var holder: ViewHolder? = null
        private val arrayh: List<ModelClassLead>
        private val inflater: LayoutInflater

        init {
            this.arrayh = arrayhead
            inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return arrayh.size
        }

        /**
         * getItem gives null. Rows are built straight from arrayh by position.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        override fun getView(position: Int, convertView1: View?, parent: ViewGroup?): View? {
            var convertView = convertView1

            // A new row is inflated only when there is no recycled view. A recycled view brings
            // its ViewHolder back through its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listviewmulticol, null)

                holder = ViewHolder()
                holder!!.text1 = convertView!!.findViewById(R.id.text1)
                holder!!.text2 = convertView!!.findViewById(R.id.text2)
                holder!!.text3 = convertView!!.findViewById(R.id.text3)
                holder!!.text4 = convertView!!.findViewById(R.id.text4)
                holder!!.text5 = convertView!!.findViewById(R.id.text5)
                holder!!.text6 = convertView!!.findViewById(R.id.text6)
                holder!!.text7 = convertView!!.findViewById(R.id.text7)
                holder!!.text8 = convertView!!.findViewById(R.id.text8)


                convertView!!.setTag(holder)


            } else {
                holder = convertView!!.getTag() as ViewHolder
            }

            // "N/A" is removed from each value before it is shown. For example, city, state and
            // country all "N/A" leave only spaces, so the address line is hidden.
            val mm = arrayh[position]
            var t1 = mm.mobileNo!!.replace("N/A","")
            var t2 = mm.firstName!!.replace("N/A","") + " " + mm.lastName!!.replace("N/A", "")
            var t3 = mm.city!!.replace("N/A","") + " " + mm.state!!.replace("N/A","") + " " + mm.country!!.replace("N/A", "")
            var t4 = mm.companyName!!.replace("N/A","") + " " + mm.companyId!!.replace("N/A", "")
            var t5 = mm.leadType!!.replace("N/A","") + " " + mm.leadState!!.replace("N/A","") + " " + mm.leaadId!!.replace("N/A", "")
            var t6 = mm.website!!.replace("N/A","") + " " + mm.email!!.replace("N/A", "")
            var t7 = mm.createDate!!.replace("N/A", "")
            var t8 = mm.sheduleDate!!.replace("N/A", "")


            // Visibility is set in both branches, because a recycled row may still have the other
            // state from an earlier lead.
            if (t1.trim().length > 0) {
                holder!!.text1.visibility = View.VISIBLE
                holder!!.text1.setText("Mobile: " + t1)
            } else {
                holder!!.text1.visibility = View.GONE
            }
            if (t2.trim().length > 0) {
                holder!!.text2.visibility = View.VISIBLE
                holder!!.text2.setText("Name: " + t2)
            } else {
                holder!!.text2.visibility = View.GONE
            }

            if (t3.trim().length > 0) {
                holder!!.text3.visibility = View.VISIBLE
                holder!!.text3.setText("Add: " + t3)
            } else {
                holder!!.text3.visibility = View.GONE
            }
            if (t4.trim().length > 0) {
                holder!!.text4.visibility = View.VISIBLE
                holder!!.text4.setText("Company: " + t4)
            } else {
                holder!!.text4.visibility = View.GONE
            }
            if (t5.trim().length > 0) {
                holder!!.text5.visibility = View.VISIBLE
                holder!!.text5.setText("Lead: " + t5)
            } else {
                holder!!.text5.visibility = View.GONE
            }
            if (t6.trim().length > 0) {
                holder!!.text6.visibility = View.VISIBLE
                holder!!.text6.setText("Web-Email: " + t6)
            } else {
                holder!!.text6.visibility = View.GONE
            }
            if (t7.trim().length > 0) {
                holder!!.text7.visibility = View.VISIBLE
                holder!!.text7.setText("Create Date: " + t7)
            } else {
                holder!!.text7.visibility = View.GONE
            }

            if (t8.trim().length > 0) {
                holder!!.text8.visibility = View.VISIBLE
                holder!!.text8.setText("Schedule Date: " + t8)
            } else {
                holder!!.text8.visibility = View.GONE
            }



            return convertView
        }

        inner class ViewHolder {
            lateinit var text1: TextView
            lateinit var text2: TextView
            lateinit var text3: TextView
            lateinit var text4: TextView
            lateinit var text5: TextView
            lateinit var text6: TextView
            lateinit var text7: TextView
            lateinit var text8: TextView

        }
    }



    /**
     * After a call, it polls the call log for the dialed number. If the number is found, it starts
     * the recording upload, saves the details, and opens the fail remark flow for a duration of
     * "0" or the success flow for any other duration.
     */
    inner class PostTask : AsyncTask<String, Int, String>() {

        var resp = ""
        private val progressDialog = ProgressDialog(this@MainActivity)

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setMessage("Please Wait")
            progressDialog.show()
        }

        override fun doInBackground(vararg params: String?): String {
            println("====PostTask===doInBackground===")

            // 0..3 gives four attempts. After each miss it waits 2 seconds, so the wait can reach
            // about 8 seconds before it gives up; a hit breaks out before sleeping.
            for (nt in 0..3) {
                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)


                    val paramval = prefs.getString(Config.PREF_OUTGOING, "")


                    if (null != paramval && paramval!!.length > 0) {

                        resp = getCallDetails(paramval)
                        println("resp PostTask ===$resp")
                        // A hit is when the details text contains the dialed number.
                        // getCallDetails returns an empty string when nothing matches.
                        if (resp.contains("" + paramval)) {
                            println("resp PostTask===" + resp + "----PostTask" + paramval)

                            break
                        }
                    }
                    Thread.sleep(2000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }

            try {

                     val componentName = ComponentName(this@MainActivity, CallReceiver::class.java)
                    this@MainActivity.getPackageManager().setComponentEnabledSetting(
                            componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return "All Done!"
        }

        override fun onPostExecute(result: String) {
            println("==start===PostTask=====onPostExecute====")
            val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
            // PREF_OUTGOING is read again here, so it is the value stored when the task finishes,
            // not when it started.
            val paramval = prefs.getString(Config.PREF_OUTGOING, "")

            progressDialog.dismiss()


            try {

                if (resp.contains(paramval!!)) {
                    try {
                        // processLastCall sleeps between retries, so it runs on its own thread
                        // instead of the main thread.
                        Thread(Runnable { processLastCall(applicationContext, "") } ).start()

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    val editor = prefs.edit()
                    editor.putString(Config.PREF_LASTCALLDET, resp)
                    editor.commit()
                    call.text = resp

                    // Example: the four tokens of the getCallDetails text give [number,
                    // "OUTGOING", date-time, duration]. Only the first ":-" in each token is used
                    // as the cut, so the colons inside the time stay in the value.
                    val finalData = ArrayList<String>()
                    val keyValuePairs = StringTokenizer(resp, ",")

                    // each token is "label :- value"; keep only the value
                    while (keyValuePairs.hasMoreTokens()) {
                        val keyValue = keyValuePairs.nextToken()
                        var data = keyValue.trim()
                        data = data.substring(data.indexOf(":-") + 2, data.length)
                        finalData.add(data.trim())
                    }

                    // Index 3 is the duration in seconds and index 2 the call time. A text with
                    // fewer than four parts throws, the catch below takes it, and no remark flow
                    // starts.
                    var duration = finalData.get(3)
                    var callingTime = finalData.get(2)

                    println("fail/success remark dialog = callingTime==" + callingTime)


                    // Only the exact string "0" goes to the fail flow. A duration of "1" or more
                    // goes to the success flow.
                    if (duration.equals("0", ignoreCase = true)) {

                        FailRemarkmethod(duration, callingTime)
                    } else {
                        SuceesRemarkmethod(duration, callingTime)
                    }

                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            println("==end===PostTask=====onPostExecute====")

        }
    }

}

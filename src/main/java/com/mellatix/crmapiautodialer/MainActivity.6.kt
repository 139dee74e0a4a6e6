package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import java.util.Calendar

// This file is an excerpt of MainActivity. It holds the re-schedule dialog setup, the
// call timer dialog with its buttons, and the private helper task that sends the response id.
// Members used here but declared elsewhere in the class:
//   private val pDateSetListener: DatePickerDialog.OnDateSetListener
//   private val pTimeSetListener: TimePickerDialog.OnTimeSetListener
//   protected fun againcallmethod()
//   private fun createCountDownTimer(secadd2: Long, btnhrs: Button, btnminutes: Button, btnseconds: Button, viewDialog111: Dialog)
//   inner class JSONAsyncTask : AsyncTask
class MainActivity : Activity() {
    private var pYear: Int = 0
    private var pMonth: Int = 0
    private var pDay: Int = 0
    private var pHour: Int = 0
    private var pMinute: Int = 0

    private lateinit var edtStartDT: EditText
    private lateinit var edtStartTIME: EditText

    private var aCounter: CountDownTimer? = null
    private var viewDialogReSchedule: Dialog? = null
    /**
     * This value is in milliseconds and is the total passed to createCountDownTimer.
     */
    var secadd: Long = 0


    private inner class sendRespId : AsyncTask<String, Void, String>() {
        override fun doInBackground(vararg params: String): String {

            var data = ""
            try {
                println("sendtoken_url : " + params[0])
                // The second parameter is the API key. getOrNull lets the task run with just a
                // URL. On any exception the task returns an empty string.
                data = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))

            } catch (ee: Exception) {

                Log.e("sendtoken_url", "pushmsgfcm id get loginscreen Error :  " + ee)
            }

            return data
        }
        /**
         * The response is only printed; nothing else depends on it.
         */
        override fun onPostExecute(res: String) {
            super.onPostExecute(res)
            try {
                println("response : " + res)
            } catch (ex: Exception) {

                ex.printStackTrace()
            }

        }
    }

    //RE-SCHEDULE START
    private fun reScheduleDefault() {
        val APP_PREFS_NAME1 = this
        viewDialogReSchedule = Dialog(APP_PREFS_NAME1)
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
            // A failure here is ignored; the dialog is still shown with its default background.
            viewDialogReSchedule!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: Exception) {
        }

        viewDialogReSchedule!!.show()
        val txtcurrentSchedule = viewDialogReSchedule!!.findViewById<TextView>(R.id.txtcurrentSchedule)

        edtStartDT = viewDialogReSchedule!!.findViewById<EditText>(R.id.edtStartDT)
        edtStartTIME = viewDialogReSchedule!!.findViewById<EditText>(R.id.edtStartTIME)
        val btnUpdate = viewDialogReSchedule!!.findViewById<Button>(R.id.btnUpdate)
        val btnCancel = viewDialogReSchedule!!.findViewById<Button>(R.id.btnCancel)

        val prefff = PreferenceManager.getDefaultSharedPreferences(APP_PREFS_NAME1);
        val VERSIONUPDATE = prefff.getString(Config.PREF_SCHDATE, "")
        // Stored dates containing 1980 or 3880 are shown as NA
        if (VERSIONUPDATE!!.contains("1980") || VERSIONUPDATE.contains("3880")) {
            txtcurrentSchedule.setText("NA")
        } else
            txtcurrentSchedule.setText("" + VERSIONUPDATE)
        val c = Calendar.getInstance()
        pYear = c.get(Calendar.YEAR)
        pMonth = c.get(Calendar.MONTH)
        pDay = c.get(Calendar.DAY_OF_MONTH)
        pHour = c.get(Calendar.HOUR_OF_DAY)
        pMinute = c.get(Calendar.MINUTE)
        // Calendar.MONTH is zero-based, hence the +1. For example, month index 2 and day 5 become
        // "03" and "05" after zero-padding.
        edtStartDT.setText((pYear.toString() + "-" + (if ((pMonth + 1) < 10) "0" else "") + (pMonth + 1) + "-" + (if (pDay < 10) "0" else "") + pDay).toString())
        edtStartTIME.setText(
            ((if (pHour < 10) "0" else "") + pHour + ":" + (if (pMinute < 10) "0" else "") + pMinute).toString()
        )

        // Ids 1 and 2 must match the cases in onCreateDialog.
        edtStartDT.setOnClickListener(View.OnClickListener { arg0 -> showDialog(1) })

        edtStartTIME.setOnClickListener(View.OnClickListener {
                v -> showDialog(2)
        })

        btnUpdate.setOnClickListener(View.OnClickListener {
                v ->
            val stDT = edtStartDT.text.toString().trim()
            val stTIME = edtStartTIME.text.toString().trim()
            println("replaced====start time: " + stTIME)
            // This gives "yyyy-MM-dd HH:mm:00", so the seconds are always zero.
            val stDDTT = "${stDT} ${stTIME}" + ":00"
            println("====== Start Date" + stDDTT)
            // These checks run after stDDTT is built, but it is only used once both pass. The date
            // needs at least the 10 characters of yyyy-MM-dd and the time at least the 5 of HH:mm.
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
            // This default host is used when none has been stored.
            val HOST = pref.getString(Config.PREF_HOSTURL, "apicrm.example")!!
            val leadId = pref.getString(Config.PREF_LEADID, "")!!
            val url: String = "https://<host>/updateSheduleDateAPI?leadid=<leadid>&shDate=<dt>"
                .replace("<leadid>", leadId.toString())
                .replace("<host>", HOST.toString())
                .replace("<dt>", stDDTT.replace(" ", "%20") )
            println("URL:==${url}")
            username1[0] = url.toString()
            username1[1] = APIKEY.toString()

            // The new date is stored before the request is sent, so it stays saved even if the
            // update fails. commit writes synchronously.
            var editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
            editor.putString(Config.PREF_SDATE, "${stDDTT}")
            editor.commit()

            // The array is spread as varargs: index 0 is the URL and index 1 is the API key.
            JSONAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *username1)

        }
        )

        btnCancel.setOnClickListener(View.OnClickListener {
                v -> viewDialogReSchedule!!.dismiss()
        }
        )

    }

    /**
     * Activity keeps the dialog it creates for each id, so this runs only on the first showDialog
     * call for that id. Later openings reuse the same picker with its last values rather than the
     * current time.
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
                return TimePickerDialog(this, pTimeSetListener, pHour, pMinute, true)
            }
        }
        // Ids other than 1 and 2 get no dialog.
        return null
    }

    //END RESCHEDULE
    //TIMERHADLER-->

    fun timerMethod(sec1: Long) {
        println("==========timerMethod==========")
        // Any exception while building the dialog is printed, and the method returns without
        // starting a timer.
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
            // This uses full width (-1, MATCH_PARENT) and wrap-content height (-2).
            viewDialog.window!!.setLayout(-1, -2);
            try {
                viewDialog.window!!
                    .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            } catch (e: Exception) {
            }
            viewDialog.show();
            // The back key cannot close this dialog, so only the buttons end the timer.
            viewDialog.setCancelable(false);

            val btnhrs = viewDialogView.findViewById<Button>(R.id.btnhours)
            val btnminutes = viewDialogView.findViewById<Button>(R.id.btnminutes)
            val btnseconds = viewDialogView.findViewById<Button>(R.id.btnseconds)

            val btnstophandler = viewDialogView.findViewById<Button>(R.id.btnstophandler)
            val btnskiptimer = viewDialogView.findViewById<Button>(R.id.btnskiptimer)
            val btnstoptimer = viewDialogView.findViewById<Button>(R.id.btnstoptimer)
            val btnaddseconds = viewDialogView.findViewById<Button>(R.id.btnaddseconds)
            // sec1 is in seconds and the timer takes milliseconds, so 30 becomes 30000.
            secadd = sec1 * 1000
            createCountDownTimer(
                secadd,
                btnhrs!!,
                btnminutes!!,
                btnseconds!!,
                viewDialog
            );

            // Skip keeps PREF_RESPONSEID, unlike the two stop buttons, and moves straight on to
            // the next call.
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

            btnstoptimer.setOnClickListener(View.OnClickListener {
                    v ->
                try {
                    val pref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    val RECClickSTART = pref.getString(Config.PREF_USER_NAME, "")!!
                    val RCAPIKEY = pref.getString(Config.PREF_APIKEY, "")!!
                    val HOST = pref.getString(Config.PREF_HOSTURL, "apicrm.example")!!
                    val RESPONSEID = pref.getString(Config.PREF_RESPONSEID, "")!!
                    // The log request is sent only when the user name, response id, API key and
                    // host are all non-empty. The host default is non-empty, so that check fails
                    // only if an empty host was stored.
                    if (RECClickSTART.length > 0 && RESPONSEID.length > 0 && RCAPIKEY.length > 0 && HOST.length > 0) {
                        val username1 = arrayOfNulls<String>(2)
                        val str = "https://<host>/AutoDialLog?responseId=<rid>&tallycallerName=<username>"
                        val urlbuilder = StringBuilder(str)
                        val checkStatus = urlbuilder.toString().replace("<username>", RECClickSTART.toString()).replace(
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
                // Clearing the response id here means a second stop finds it empty and skips the
                // log request, so the same id is not sent twice.
                editor.putString(Config.PREF_RESPONSEID, "")
                editor.commit()
            }
            )

            btnaddseconds.setOnClickListener(View.OnClickListener {
                    v ->
                var editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_OUTGOING, "")
                editor.putString(Config.PREF_KEY, "")
                editor.commit()
                // secadd holds the starting total, not the time left, so each press restarts the
                // countdown from the old total plus 10 s. For example, a 30 s timer becomes a
                // fresh 40 s timer no matter how much had already run.
                secadd += 10000
                if (aCounter != null) {
                    aCounter!!.cancel()
                }
                createCountDownTimer(
                    secadd,
                    btnhrs,
                    btnminutes,
                    btnseconds,
                    viewDialog
                );

            }
            )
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
                        val str = "https://<host>/AutoDialLog?responseId=<rid>&tallycallerName=<username>"
                        val urlbuilder = StringBuilder(str)
                        val checkStatus = urlbuilder.toString().replace("<username>", RECClickSTART.toString()).replace(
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
                // This finishes this screen and opens LoginActivity with CLEAR_TOP and EXIT=true.
                // The response id is logged and cleared first, as with the stop button.
                finish()
                val Login_PREFERENCES = this
                val intent = Intent(Login_PREFERENCES, LoginActivity::class.java)

                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("EXIT", true)
                startActivity(intent)
            }
            )

        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

}

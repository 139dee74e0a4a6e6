package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import org.json.JSONObject
import java.net.URLEncoder
import java.util.ArrayList

// Main UI Activity, Handle all view and event
class MainActivity : Activity() {

    /**
     * True while the read countdown is ticking, false once it finishes.
     */
    var timerbool: Boolean = false
    //Manage change status dialog
    private var viewDialog1: Dialog? = null
    private lateinit var call:TextView
    private lateinit var txtdetsec: TextView
    /**
     * Milliseconds left on the read countdown, updated on every tick and set to 0 when it
     * finishes.
     */
    var secaddread: Long = 0
    var aCounterread: CountDownTimer? = null

    private fun methodGetTelecallerAutodialCount() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val apik = sharedPref.getString(Config.PREF_APIKEY, "")!!
        val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
        val tid = sharedPref.getString(Config.PREF_TELLYID, "")!!
        val url = "https://<host>/GetTelecallerAutodialCount?telecallerid=<tallycalid>"
              .replace("<tallycalid>", tid)
              .replace("<host>",  hos)
        println("Telecaller Autodial Count url ===> $url")

            val task3 = JSONAsyncTaskTelecallerAutodialCount()
            // THREAD_POOL_EXECUTOR runs this task alongside the other requests instead of queueing
            // it behind them.
            task3.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                url, apik
            )
    }

    private fun methodGetSuccessStatus() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val apik = sharedPref.getString(Config.PREF_APIKEY, "")!!
        val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
        val tid = sharedPref.getString(Config.PREF_TELLYID, "")!!

            // Requests the success statuses only when the cached list is empty, so later calls
            // reuse the loaded list.
            if (Config.listChangeStatus.size <= 0) {
                val url = "https://<host>/GetSuccessStatusAPI?tallycallerId=<tallycalid>"
                    .replace("<tallycalid>", tid)
                    .replace("<host>",  hos)
                println("Remark Sucees url ===> $url")
                val task02 = JSONAsyncTaskSelectSuceesStatus00()
                task02.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    url, apik
                )
            }
            // Requests lead process states the same way, only when that list is still empty.
            if (Config.listChangeStatus22.size <= 0) {
                val url = "https://<host>/GetLeadProcessState?tallycallerId=<tallycalid>"
                          .replace("<tallycalid>", tid)
                          .replace("<host>",  hos)
                println("Remark Sucees url ===> $url")
                val task012 = JSONAsyncTaskSelectLeadStatus00()
                task012.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    url, apik
                )
        }
    }

    private fun clickcallmethod() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
        val unm = sharedPref.getString(Config.PREF_USER_NAME, "")!!
        val apik = sharedPref.getString(Config.PREF_APIKEY, "")!!
        val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
        // Needs a non-empty user name, API key and host. The host default is non-empty, so the
        // host check fails only if an empty host was saved.
        if (unm.length > 0 && apik.length > 0 && hos.length > 0) {
            val editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
            // Empties the response id before the click-call request. ClickCallThread checks this
            // value when the request fails.
            editor.putString(Config.PREF_RESPONSEID, "")
            editor.commit()
            val url ="https://<host>/AutoDialLog?responseId=<rid>&tallycallerName=<username>"
                .replace("<username>", unm)
                .replace("<rid>","0")
                .replace("<host>",  hos)
            println("callclick URL-->$url")
           try {
               // The thread handles its own request errors. This catch covers only creating and
               // starting it.
               val task = ClickCallThread(url, apik, unm, hos,this@MainActivity)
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

    private var viewDialogFailRemrk1: Dialog?=null
    private var viewDialogsuceesRemrk1: Dialog?=null



    var viewDialog11: Dialog? = null
    override fun onResume() {
        super.onResume()
        println("on resume============")
      try {
           // Closes any open remark dialog when the activity returns. Errors from dismiss are
           // logged and skipped.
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

        // Shows the last call details saved in preferences.
        call.setText(lastcalx)

        // Goes on only when PREF_KEY is exactly "CALL" and an outgoing number is saved. It then
        // re-enables CallReceiver and runs PostTask.
        if (key != null && key.equals("CALL")) {
            val numberoutgoing = sharedPref.getString(Config.PREF_OUTGOING, "")
            if (numberoutgoing != null && numberoutgoing.length > 0) {
                    println("prepare for new call============")
                    try {
                        val componentName = ComponentName(this@MainActivity, CallReceiver::class.java)
                        this@MainActivity.packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    val task = PostTask()
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "")
            } else {
                    println("onresume not get mobile no========")
            }
        }
        try {
          // Refreshes the autodial count on every resume. A failure here does not stop the resume.
          this@MainActivity.methodGetTelecallerAutodialCount()
        } catch (ex: java.lang.Exception) {
          ex.printStackTrace()
        }
    }

    @Override
    override fun onPause() {
        super.onPause()
        // Dismisses the status dialog when the activity leaves the foreground, so it is not left
        // showing on a hidden window.
        if (viewDialog1 != null) {
            if (viewDialog1!!.isShowing()) {
                viewDialog1!!.dismiss()
            }
        }
    }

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

            // Clears the list before adding the items again, so reopening the dialog does not
            // duplicate them.
            listeterateStatus.clear()
            // "None" comes first and is selected by default. Each item is sent as the flag exactly
            // as written.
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
        val arrayAdapter1 = ArrayAdapter(
                    this@MainActivity,
                    R.layout.spinnertitlefail, listeterateStatus
                )
                spin_eteratestatus.adapter = arrayAdapter1
                arrayAdapter1.notifyDataSetChanged()

                btnSubmitclose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    viewDialogeterate.dismiss()
                }
                })

                btnSubmit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                val selectedMode            = spin_eteratestatus.selectedItem.toString()
                println("DashboardActivity: selectedMode===$selectedMode")
                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    val unm = sharedPref.getString(Config.PREF_USER_NAME, "")!!
                    val apik = sharedPref.getString(Config.PREF_APIKEY, "")!!
                    val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
                    // Only the selected flag is URL-encoded before it goes into the URL.
                    val Url = "https://<host>/ReEterate?tallycalleName=<username>&flag=<flg>"
                                      .replace("<username>", unm).replace("<flg>", URLEncoder.encode(selectedMode))
                                      .replace("<host>", hos)
                                      println("eterate Send url ===> $Url")
                      try {
                             // Closes the dialog before the request starts, so a second tap on
                             // submit cannot send it again.
                             if (viewDialogeterate != null && viewDialogeterate.isShowing) {
                                viewDialogeterate.dismiss()
                            }
                      } catch (exx: Exception) {
                            exx.printStackTrace()
                      }
                                                              val task3 = JSONAsyncTaskEterate()
                                                              task3.executeOnExecutor(
                                                                   AsyncTask.THREAD_POOL_EXECUTOR,
                                                                   Url,
                                                                   apik
                                                             )
                }
                })
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        if (viewDialog1 != null) {
            if (viewDialog1!!.isShowing()) {
                viewDialog1!!.dismiss()
            }
        }
    }



    protected fun againcallmethod()  {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
        val unm = sharedPref.getString(Config.PREF_USER_NAME, "")!!
        val apik = sharedPref.getString(Config.PREF_APIKEY, "")!!
        val hos = sharedPref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
        if (unm.length > 0 && apik.length > 0 && hos.length > 0) {
            val loginURL ="https://<host>/GetMyLead?tallycalleName=<username>&mode=AUTO_DIAL"
                              .replace("<username>", unm)
                              .replace("<host>",hos)
            println("loginURL-->$loginURL")
            val editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
            // Clears the outgoing number and PREF_KEY before a new lead is loaded. After this,
            // onResume will not start a call and the countdown will not dial the previous number.
            editor.putString(Config.PREF_SDATE, "19800630173600")
            editor.putString(Config.PREF_OUTGOING, "")
            editor.putString(Config.PREF_KEY, "")
            editor.commit()
            val task = JSONAsyncTaskLeadagain()
            task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                loginURL, apik
            )
        } else {
            Toast.makeText(
                this@MainActivity,
                "Invalid Login Details.",
                Toast.LENGTH_LONG
            ).show()
         }
     }


    private var listeterateStatus: MutableList<String> = ArrayList()
    private lateinit var spin_eteratestatus: Spinner
    var viewDialog: Dialog? = null

    protected fun createCountDownTimerRead(timeInSeconds: Long) {
        // Counts down from secaddread milliseconds, ticking once per second, and keeps the timer
        // in aCounterread.
        val aTimer = object : CountDownTimer(this.secaddread, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Formats the remaining time as HH:MM:SS. For example, 3725000 ms is 3725 s, which
                // shows as 01:02:05. Hours wrap at 24.
                val seconds = millisUntilFinished / 1000
                val second = seconds % 60
                val minute = seconds / 60 % 60
                val hour = seconds / 3600 % 24

                txtdetsec.setText(
                    (if (hour < 10) "0" else "") + hour + ":" + (if (minute < 10) "0" else "") + minute + ":" + if (second < 10) "0$second" else second.toString() + ""
                )
                // Saves the milliseconds left on every tick, so secaddread always holds the time
                // remaining. timerbool stays true while the countdown runs.
                this@MainActivity.secaddread = millisUntilFinished
                this@MainActivity.timerbool = true
            }

            override fun onFinish() {
                // Clears the stored time and the running flag before deciding whether to dial.
                this@MainActivity.secaddread = 0
                txtdetsec.setText("00:00:00")
                this@MainActivity.timerbool = false
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                val outgoingNumber = sharedPref.getString(Config.PREF_OUTGOING, "")!!
                val prefix = sharedPref.getString(Config.PREFICS_CODE_PREFERENCE, "")
                println("----------$prefix")
                println("------$outgoingNumber")
                // Dials only when the saved number is longer than 4 characters. An empty or short
                // number ends the countdown with no call.
                if (outgoingNumber.length > 4) {
                    val editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                        .edit()
                    // Writes the same fixed PREF_SDATE value that againcallmethod writes before
                    // fetching a lead.
                    editor.putString(Config.PREF_SDATE, "19800630173600")
                    editor.commit()
                    println("CallReceiver call from mainactivity---------")
                    try {
                        // Enables CallReceiver before the call starts. Any failure is only logged,
                        // so the call is still placed.
                        val componentName = ComponentName(this@MainActivity, CallReceiver::class.java)
                        this@MainActivity.packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    // The dial prefix goes straight before the number, so an empty prefix dials
                    // the saved number unchanged.
                    val intent = Intent(
                        Intent.ACTION_CALL,
                        Uri.parse("tel:" + prefix + outgoingNumber)
                    )
                    startActivity(intent)
                }
            }
        }
        this.aCounterread= aTimer
        aTimer.start()

    }

    /**
     * Spins the image around its own center, one turn every 3000 ms. A repeatCount of -1 repeats
     * it forever, and fillAfter keeps the final angle.
     */
    private fun rotate(degree: Float, im: ImageView) {
        val animation = RotateAnimation(0.0f, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 3000
        animation.fillAfter = true
        animation.repeatCount = -1
        im.startAnimation(animation)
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
        override fun run() {
            try {
                try {
                    println("clickcallURL  --> $url")
                    val data = keepConnection(url)
                    println("ClickCallThread:--> $data")
                    val j: JSONObject?

                    j = JSONObject(data)
                    val code = j.getString("code")
                    println("ClickCallThread: code: $code")
                } catch (e: Exception) {
                    // Any failure lands here, whether it is the request, a reply that is not JSON,
                    // or a missing "code". PREF_KEY is cleared only when no response id has been
                    // saved.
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
}

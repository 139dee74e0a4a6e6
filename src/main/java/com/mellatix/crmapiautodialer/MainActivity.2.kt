package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView

class MainActivity : Activity() {
    /**
     * Spinner positions index this array, and that position is what gets saved under
     * SPIN_POS_PREFERENCE, so reordering entries changes what saved positions mean. "Custom" is
     * index 4.
     */
    internal  val preficsarray = arrayOf("None","+91","91","0","Custom")
    private lateinit var imageabt: ImageView
    private lateinit var imagesett: ImageView
    internal var secadd: Long = 0
    private lateinit var call: TextView
    private lateinit var buttonadddetsec: Button
    internal var aCounterread: CountDownTimer? = null
    private lateinit var txtdetsec: TextView
    internal var secaddread: Long = 0
    /**
     * Holds milliseconds: the stored read-second setting times 1000.
     */
    internal var finalreadsec: Long = 0
    private var aCounter: CountDownTimer? = null
    internal var timerbool: Boolean = false
    internal var viewDialog11: Dialog? = null
    private var viewDialog1: Dialog? = null
    private lateinit var listView1: ListView
    private lateinit var buttonexit :Button

    private lateinit var btnstart: Button
    private lateinit var btnstop: Button
    private lateinit var txtAutodialCount:TextView

    /**
     * Sends a GET whose result is only logged. Any exception becomes an empty string, so callers
     * never see a failure.
     */
    private inner class sendRespId : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg uri: String): String {

            var responseString: String? = ""
            try {

                System.out.println("sendtoken_url : " + uri[0])

                // The second argument, the API key, is passed only when the caller supplied it;
                // otherwise null.
                responseString = CustomHttpClient.executeHttpGet(uri[0], if (uri.size >= 2) uri[1] else null)

            } catch (e: Exception) {
                Log.e("sendtoken_url", "pushmsgfcm id get loginscreen Error :  " + e)
                responseString = ""
            }
            return responseString!!

        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {

                System.out.println("response : " + result)


            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maincall)
        imageabt = findViewById<View>(R.id.imageabt) as ImageView
        imagesett = findViewById<View>(R.id.imagesett) as ImageView
        buttonadddetsec = findViewById<View>(R.id.buttonadddetsec) as Button
        txtdetsec = findViewById<View>(R.id.txtdetsec) as TextView
        call = findViewById<View>(R.id.call) as TextView
        listView1 = findViewById<View>(R.id.listView1) as ListView
        btnstart = findViewById<View>(R.id.buttoncallstart) as Button
        btnstop = findViewById<View>(R.id.buttoncallend) as Button
        buttonexit = findViewById<Button>(R.id.buttonexit)
        txtAutodialCount = findViewById<TextView>(R.id.txtAutodialCount)


        val ctx = this@MainActivity
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        // The preference holds whole seconds and defaults to 0, which shows as "00:00:00".
        finalreadsec = (prefs.getInt(Config.PREF_READ_SECOND, 0) * 1000).toLong()
        // Splits milliseconds into h:m:s. For example, 3725 s gives 3725000 ms, which shows as
        // "01:02:05". Hours are taken mod 24, so 24 h or more wraps around.
        val sec = finalreadsec / 1000 % 60
        val min = finalreadsec / (1000 * 60) % 60
        val hrs = finalreadsec / (1000 * 60 * 60) % 24
        txtdetsec.text = ((if (hrs < 10) "0" else "") + hrs + ":"
                + (if (min < 10) "0" else "") + min + ":"
                + (if (sec < 10) "0" else "") + sec)
        // The read countdown starts from the full configured value.
        secaddread = finalreadsec
        System.out.println("read sec=" + secaddread)

        val editor2 = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
        // Overwrites PREF_SDATE with a fixed value every time this screen is created, discarding
        // any earlier value.
        editor2.putString(Config.PREF_SDATE, "19800630173600")
        editor2.commit()
        buttonexit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    val usnm = prefs.getString(Config.PREF_USER_NAME, "")!!
                    val apikyem = prefs.getString(Config.PREF_APIKEY, "")!!
                    val seturl = prefs.getString(Config.PREF_HOSTURL, "crm.api-host.example")!!
                    val rspid = prefs.getString(Config.PREF_RESPONSEID, "")!!
                    // The log request goes out only when all four values are non-empty. The host
                    // falls back to its default when unset.
                    if (usnm.length > 0 && rspid.length > 0 && apikyem.length > 0 && seturl.length > 0) {
                        val finalurl = "https://<host>/AutoDialLog?responseId=<rid>&tallycallerName=<username>".replace("<username>", usnm).replace("<rid>", rspid).replace("<host>", seturl)
                        System.out.println("callclick URL-->$finalurl")
                        // Runs on the thread pool, so it doesn't queue behind other tasks on the
                        // serial executor. The URL is already built, so clearing the response id
                        // below doesn't affect this request.
                        sendRespId().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalurl, apikyem)

                    }
                } catch (e: Exception) {
                }

                // Must come after the URL is built. Clearing the response id first would make
                // rspid empty and skip the log request.
                val editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_RESPONSEID, "")
                editor.commit()
                if (aCounter != null)
                    aCounter!!.cancel()
                val editor2 = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor2.putString(Config.PREF_OUTGOING, "")
                editor2.putString(Config.PREF_KEY, "")
                editor2.commit()
                // LoginActivity gets CLEAR_TOP plus the EXIT extra, so any instance already on the
                // back stack is brought forward with everything above it removed.
                this@MainActivity.finish()
                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                intent.putExtra("EXIT", true)
                startActivity(intent)
            }
        })
        buttonadddetsec.setOnClickListener(MainActivityOnCreate2(prefs, this@MainActivity))

        btnstart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {

                    clickcallmethod()


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        // Stop sends the same log as Exit but stays on this screen. It cancels both countdowns and
        // zeroes the counters and the display.
        btnstop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    val usnm = prefs.getString(Config.PREF_USER_NAME, "")!!
                    val apikyem = prefs.getString(Config.PREF_APIKEY, "")!!
                    val seturl = prefs.getString(Config.PREF_HOSTURL, "crm.api-host.example")!!
                    val rspid = prefs.getString(Config.PREF_RESPONSEID, "")!!
                    if (usnm.length > 0 && rspid.length > 0 && apikyem.length > 0 && seturl.length > 0) {
                        val finalurl = "https://<host>/AutoDialLog?responseId=<rid>&tallycallerName=<username>".replace("<username>", usnm).replace("<rid>", rspid).replace("<host>", seturl)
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
                // Both counters return to 0 instead of the configured read time, so the next run
                // must reload it.
                secadd = 0
                secaddread = 0
                txtdetsec.text = "00:00:00"

                timerbool = false

            }
        })

        imageabt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {

                    viewDialog1 = Dialog(this@MainActivity)
                    viewDialog1!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // Android requires window features to be requested before setContentView.
                    // Moving this below it throws.
                    viewDialog1!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

                    val `in` = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val any = `in`.inflate(R.layout.about, null)
                    viewDialog1!!.setContentView(any)
                    viewDialog1!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                    try {
                        viewDialog1!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    } catch (e: Exception) {
                    }

                    viewDialog1!!.show()
                    val imagerotate = any.findViewById<ImageView>(R.id.imagerotate)
                    rotate(360f, imagerotate!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })


        imagesett.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {

                    viewDialog11 = Dialog(this@MainActivity)
                    viewDialog11!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    viewDialog11!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

                    val `in` = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val any = `in`.inflate(R.layout.alertstatus, null)
                    viewDialog11!!.setContentView(any)
                    viewDialog11!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                    try {
                        viewDialog11!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    } catch (e: Exception) {
                    }

                    viewDialog11!!.show()
                    // Back and outside touches no longer close the dialog; only the cancel and
                    // save handlers do.
                    viewDialog11!!.setCancelable(false)

                    val chkboxremarkdlg = any.findViewById<CheckBox>(R.id.chkboxremarkdlg)
                    // The remark dialog counts as enabled when the preference was never saved.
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
                    // Shadows the outer prefs but reads the same default preferences file.
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                    var prefNum = prefs.getInt(Config.SPIN_POS_PREFERENCE, 0)
                    edtreadsectimer.setText(""+prefs.getInt(Config.PREF_READ_SECOND, 0))
                    var sPref = prefs.getString(Config.PREFICS_CODE_PREFERENCE,"")
                    //setting the spinner positin earlier
                    spinprefics.setSelection(prefNum)
                    // Unlike the read-second value, the auto-second value is stored as a string
                    // and defaults to "5".
                    edtcustomesec.setText(""+prefs.getString(Config.PREF_AUTO_SECOND,"5"))
                    System.out.println("spinner set position")
                    spinprefics.setOnItemSelectedListener(MainActivityOnCreate6OnClick1(edtcustome, sPref))

                    btncalllog.setOnClickListener(MainActivityOnCreate6OnClick2())
                    btnrecordsetting.setOnClickListener(MainActivityOnCreate6OnClick3(this@MainActivity))

                    btnsavealert.setOnClickListener(MainActivityOnCreate6OnClick4(edtreadsectimer, spinprefics, this@MainActivity, edtcustomesec, edtcustome,chkboxremarkdlg))
                    btncancelalert.setOnClickListener(MainActivityOnCreate6OnClick5(this@MainActivity))

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })


        // Each startup fetch has its own try, so a failure in one doesn't stop the other.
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
     * Spins the view about its centre. Each turn lasts 15000 ms and runs 101 times in all (1 + 100
     * repeats), about 25 minutes. fillAfter keeps the final angle.
     */
    private fun rotate(degree: Float, im: ImageView) {
        val rotateAnimation = RotateAnimation(0f, degree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = (3000 * 5).toLong()
        rotateAnimation.fillAfter = true
        rotateAnimation.repeatCount = 100
        // The set shares its interpolator, so the DecelerateInterpolator replaces the
        // LinearInterpolator on the rotation. Each turn slows toward its end.
        val animSet = AnimationSet(true)
        animSet.interpolator = DecelerateInterpolator()
        animSet.addAnimation(rotateAnimation)

        im.startAnimation(animSet)

    }


}

/*
 * Shows the autodial count passed in the launching intent and switches between the info and
 * Continue views and a no-count message. It also fills a spinner with mode strings. Continue
 * closes this screen and opens MainActivity. Next fills a lead URL template from Config with the
 * username, the chosen mode and the host read from default shared preferences. It then runs
 * JSONAsyncTaskNewLead, which sends the GET with the stored API key as bearer token and, when
 * done, closes this screen and opens MainActivity. The response is only logged.
 */
package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import java.net.URLEncoder

class DashboardActivity : Activity() {

    private lateinit var txtAutodialCount: TextView
    private lateinit var txtInfo: TextView
    private lateinit var txtNoCount: TextView
    private lateinit var btnContinue: Button
    private lateinit var spin_mode: Spinner
    private lateinit var btnNext: Button

    private var autodialCount: Int = 0
    var listmode: MutableList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        // A missing extra gives 0, which shows the no-count state.
        autodialCount = intent.getIntExtra("AutodialCount", 0)

        txtAutodialCount = findViewById(R.id.txtAutodialCount)
        txtInfo = findViewById(R.id.txtInfo)
        txtNoCount = findViewById(R.id.txtNoCount)
        btnContinue = findViewById(R.id.btnContinue)
        spin_mode = findViewById(R.id.spin_mode)
        btnNext = findViewById(R.id.btnNext)

        // Display count
        txtAutodialCount.text = "Total Autodial Count : $autodialCount"

        // Show/Hide UI based on count
        if (autodialCount > 0) {
            txtInfo.visibility = View.VISIBLE
            btnContinue.visibility = View.VISIBLE

            txtNoCount.visibility = View.GONE
        } else {
            txtInfo.visibility = View.GONE
            btnContinue.visibility = View.GONE
            txtNoCount.visibility = View.VISIBLE
        }

        // The spinner shows these entries in this order, and "None" is selected first. Whatever
        // entry is selected is sent unchanged as the flg value.
        listmode.clear()
        listmode.add("None")
        listmode.add("AUTO_DIAL")
        listmode.add("ALL_UN-ASSIGN")
        listmode.add("UNASSIGN")
        listmode.add("ALL_SCHEDULE_ELAPSE")
        listmode.add("ELAPSE")
        listmode.add("ALL_ASSIGN")
        listmode.add("ALLMY")
        listmode.add("ALL_SCHEDULE_TODAY")
        listmode.add("ALL_TODAY")
        listmode.add("ALL_TODAY_ASSIGN")


        val spinopenadapter = ArrayAdapter<String>(this, R.layout.spinnertitlefail, listmode)
        spin_mode.adapter = spinopenadapter
        spinopenadapter.notifyDataSetChanged()


        // Continue button action (opens MainActivity)
        btnContinue.setOnClickListener {
            finish()
            startActivity(Intent(this, MainActivity::class.java))
        }

        // ================= NEXT BUTTON =================
        btnNext.setOnClickListener {
            // The adapter always holds entries, so a selected item exists.
            val selectedMode = spin_mode.selectedItem.toString()
            println("DashboardActivity: selectedMode===" + selectedMode)

            val sp = PreferenceManager.getDefaultSharedPreferences(this)
            val callerName = sp.getString(Config.PREF_USER_NAME, "") ?: ""
            val apikeyValue = sp.getString(Config.PREF_APIKEY, "") ?: ""
            // The default host is used only when the preference is absent.
            val hosturl = sp.getString(Config.PREF_HOSTURL, "host.example") ?: "host.example"
            var url =
                Config.GetEterateLeadAPI
            // Username and mode are URL-encoded, while the host is inserted raw. For example, "A
            // B" becomes "A+B", and "ALL_UN-ASSIGN" stays unchanged.
            url = url.replace("<username>", URLEncoder.encode(callerName, "UTF-8"))
            url = url.replace("<flg>", URLEncoder.encode(selectedMode, "UTF-8"))
            url = url.replace("<host>", hosturl)

            println("DashboardActivity: GetEterateLeadAPI url===" + url)
            // The thread-pool executor runs this task in parallel instead of on the default serial
            // executor. The URL is params[0] and the API key is params[1].
            JSONAsyncTaskNewLead().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                url,
                apikeyValue
            )
        }
    }

    inner class JSONAsyncTaskNewLead : AsyncTask<String, Void, Boolean>() {
        /**
         * Created when the task is constructed, which happens on the main thread inside the click
         * listener.
         */
        private val progressDialog = ProgressDialog(this@DashboardActivity)
        private var statusValue = ""
        private var rawResponse = ""

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setMessage("Please Wait")
            progressDialog.show()
        }

        override fun doInBackground(vararg params: String?): Boolean {
            try {
                // getOrNull(1) allows the task to be run with only a URL. An empty API key means
                // no Authorization header is sent.
                rawResponse = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))
                println("DashboardActivity: GetEterateLeadAPI response===" + rawResponse)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Always true, and onPostExecute does not read it.
            return true
        }

        override fun onPostExecute(success: Boolean) {
            // The dialog is dismissed before this activity finishes.
            progressDialog.dismiss()
            try {
                // Navigation happens whatever the response was, even an empty string from a failed
                // call.
                finish()
                val intent = Intent(this@DashboardActivity, MainActivity::class.java)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

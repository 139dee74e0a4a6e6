package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.provider.CallLog
import android.util.Log
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Date
import org.json.JSONArray

/**
 * Screen that loads leads from the server, stores the first lead's number and id in default
 * preferences, and uploads the recording of the newest logged call.
 */
class MainActivity : Activity() {

    /**
     * Cleared and refilled by JSONAsyncTaskLead on its worker thread, then read on the UI thread
     * in onPostExecute, so nothing else should touch it while that task runs.
     */
    private val arraylist: MutableList<ModelClassLead> = ArrayList()
    private var listadap: MultiColumnList? = null
    private lateinit var listView1: ListView
    /**
     * Milliseconds, because CountDownTimer takes its total length in ms.
     */
    var secadd: Long = 0
    var secaddread: Long = 0
    var finalreadsec: Long = 0
    private var aCounter: CountDownTimer? = null

    private var viewDialog1: Dialog? = null

    // Counts down from the current secadd value, showing the remaining time on the three buttons
    private fun createCountDownTimer(secadd2: Long, btnhrs: Button, btnminutes: Button, btnseconds: Button, viewDialog111: Dialog) {
        aCounter = object : CountDownTimer(secadd, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                btnhrs.text = String.format("%02d", seconds / 3600)
                btnminutes.text = String.format("%02d", seconds % 3600 / 60)
                btnseconds.text = String.format("%02d", seconds % 60)
            }

            override fun onFinish() {
                if (viewDialog111.isShowing) {
                    viewDialog111.dismiss()
                }
            }
        }
        aCounter!!.start()
    }

    /**
     * Sends a reschedule request. Success means the response body contains the character "1"
     * anywhere, and an empty or failed response counts as failure.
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

                // The second argument is optional; getOrNull passes null when only a URL is given.
                val result = CustomHttpClient.executeHttpGet(urls[0], urls.getOrNull(1))
                data = result
                println("Line===>$result")

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }

        override fun onPostExecute(response: Boolean) {
            progressDialog.dismiss()
            println("response ====$response")

            if (data.contains("1")) {
                Toast.makeText(this@MainActivity, "Reschedule Successfully Updated...", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this@MainActivity, "Failed To Update Reschedule...", Toast.LENGTH_LONG).show()
            }
        }
    }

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
                // Only the last element's responseCode remains after the loop.
                for (i in 0 until json.length()) {
                    val jsonChildNode = json.getJSONObject(i)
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
                // Cleared before the request, so a failed request leaves the list empty and leads
                // to the no-leads branch.
                arraylist.clear()

                val result = CustomHttpClient.executeHttpGet(urls[0], urls.getOrNull(1))
                println("Line===>$result")
                val json = JSONArray(result)
                println("length is: " + json.length())
                for (i in 0 until json.length()) {
                    // A per-item catch means a record with a missing key is skipped and the rest
                    // still load.
                    try {
                        val jsonChildNode = json.getJSONObject(i)
                        println("location at: $i")
                        val objItem = ModelClassLead()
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

        override fun onPostExecute(response: Boolean) {
            println("adapter size====> " + arraylist.size)
            progressDialog.dismiss()
            if (arraylist.size > 0) {
                // Only the first lead is dialled; the rest are only shown in the list.
                val objItem = arraylist[0]
                val leadmob = objItem.mobileNo!!.trim()
                // JSONObject.getString returns the text "null" for a JSON null, so replace turns
                // it into "" before storing.
                val leadid = objItem.leaadId!!.trim().replace("null", "")
                val leadscheduledate = objItem.sheduleDate!!.trim().replace("null", "")
                val prefs = PreferenceManager
                        .getDefaultSharedPreferences(this@MainActivity)
                val editor = prefs.edit()
                // Saved before the length check, so a lead with an unusable number still becomes
                // the current lead id.
                editor.putString(Config.PREF_LEADID, "" + leadid)
                editor.putString(Config.PREF_SCHDATE, "" + leadscheduledate)
                editor.commit()
                // Numbers of 4 or fewer characters are treated as not dialable, so the list and
                // read timer are skipped.
                if (leadmob.length > 4) {
                    val currentTime = System.currentTimeMillis()
                    val date = Date(currentTime)
                    // Same value as currentTime; it marks when this number was queued as the
                    // outgoing call.
                    val ftime = date.time
                    val prefs1 = PreferenceManager
                            .getDefaultSharedPreferences(this@MainActivity)
                    val editor1 = prefs1.edit()
                    editor1.putLong(Config.PREF_DATE, ftime)
                    editor1.putString(Config.PREF_OUTGOING, leadmob)
                    editor1.commit()
                    if (viewDialog1 != null && viewDialog1!!.isShowing) {
                        viewDialog1!!.dismiss()
                    }
                    listadap = MultiColumnList(this@MainActivity, arraylist)
                    listView1.adapter = listadap
                    listadap!!.notifyDataSetChanged()
                    val prefs2 = PreferenceManager
                            .getDefaultSharedPreferences(this@MainActivity)
                    val awaitsec = prefs2.getInt(Config.PREF_READ_SECOND, 0)
                    // Setting in seconds converted to ms, e.g. 30 becomes 30000.
                    finalreadsec = (awaitsec * 1000).toLong()
                    secaddread = finalreadsec
                    createCountDownTimerRead(secaddread)
                }
            } else {
                // No leads: the outgoing number, key, lead id and schedule date are blanked so
                // values from an earlier lead are not reused.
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
                // Sorted by DATE DESC so moveToFirst lands on the newest call.
                c = ctx.contentResolver.query(
                        CallLog.Calls.CONTENT_URI, projection, null, null,
                        CallLog.Calls.DATE + " DESC"
                )
                // A null cursor or an empty call log ends processing with nothing uploaded.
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
                // Runs on every path, including the early returns above.
                c?.close()
            }
            // Skip if call was missed or rejected (no recording)
            if (duration <= 0) {
                println("processLastCall: missed/rejected call, no recording")
                return
            }
            var recording: RecordingFinder.Recording? = null
            // Waits before each attempt, giving the recorder time to finish writing the file.
            val retryDelays = intArrayOf(0, 2000, 5000, 10000, 20000)
            for (delay in retryDelays) {
                if (delay > 0) {
                    try {
                        // An interrupt only cuts this wait short; the next lookup still runs.
                        Thread.sleep(delay.toLong())
                    } catch (e: InterruptedException) {
                        // ignore
                    }
                }
                // Call time, duration and number are what tie a recording to this call.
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
            // The recording is reached through a content Uri, so it is copied to a plain file for
            // upload.
            val tmp = copyUriToTemp(ctx, recording.uri, recording.name)
            if (tmp == null) {
                Log.e("Rec", "could not read SAF file")
                return
            }
            // The result is only logged; a failed upload is not retried here.
            RecordingUploader.upload(
                ctx, tmp, authToken, number, callDate, duration,
                object : RecordingUploader.Callback {
                    override fun onSuccess(response: String?) {
                        Log.d("Rec", "upload success: $response")
                    }

                    override fun onError(error: String?) {
                        Log.e("Rec", "upload failed: $error")
                    }
                }
            )
        }


        @JvmStatic
        fun copyUriToTemp(ctx: Context, uri: Uri?, name: String?): File? {
            return try {
                // Without a name, a timestamped name is used. An existing cache file with the same
                // name is overwritten.
                val out = File(ctx.cacheDir, name ?: "rec_${System.currentTimeMillis()}")
                // A null uri throws here and is caught below, which returns null.
                ctx.contentResolver.openInputStream(uri!!).use { input ->
                    FileOutputStream(out).use { output ->
                        if (input == null) return null
                        val buf = ByteArray(8192)
                        var len: Int
                        // Copies in 8 KiB chunks until read returns -1 at end of stream.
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
}

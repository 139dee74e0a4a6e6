package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner
import android.widget.Toast
import java.util.Date
import org.json.JSONArray

class MainActivity : Activity() {

    /**
     * Read timeout in milliseconds, derived from PREF_READ_SECOND.
     */
    var finalreadsec = 0L
    var secaddread =0L
    private var viewDialog1: Dialog? = null
    private var viewDialogFailRemrk1: Dialog? = null
    private var viewDialogsuceesRemrk1: Dialog? = null

    private var listadap: MultiColumnList? = null
    private lateinit var listView1: ListView

    private lateinit var spin_succes_remark22: Spinner
    private lateinit var spin_succes_remark: Spinner

    private var arraylist: MutableList<ModelClassLead> = ArrayList()

    /**
     * Fills Config.listChangeStatus22 but never binds a spinner, unlike
     * JSONAsyncTaskSelectLeadStatus.
     */
    inner class JSONAsyncTaskSelectLeadStatus00 : AsyncTask<String, Void, String>() {

        var data = ""

        override fun doInBackground(vararg params: String): String? {
            try {
                System.out.println("url===" + params[0])
                // The placeholder is re-added after clearing, so it always sits at index 0, ahead
                // of the server states.
                Config.listChangeStatus22.clear()
                Config.listChangeStatus22.add("Select Lead Process State")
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

                // Parses the data field rather than result; both hold the same string. If the
                // request threw, data is still "", parsing fails and is caught, and the list keeps
                // only its placeholder entry.
                val reader1 = JSONArray(data)

                System.out.println("length is: " + reader1.length())
                for (i in 0 until reader1.length()) {
                    val Train = reader1.getJSONObject(i)
                    val UserName = Train.getString("State_Name")

                    Config.listChangeStatus22.add(UserName)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }


    }

    /**
     * Fills Config.listChangeStatus without touching a spinner; JSONAsyncTaskSelectSuceesStatus
     * also binds the adapter.
     */
    inner class JSONAsyncTaskSelectSuceesStatus00 : AsyncTask<String, Void, String>() {

        var data = ""

        override fun doInBackground(vararg params: String): String? {
            try {
                System.out.println("url===" + params[0])
                Config.listChangeStatus.clear()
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

    inner class JSONAsyncTaskSendFailRemark : AsyncTask<String, Void, Boolean>() {
        var responseCodeFail = ""
        /**
         * Created together with the task, so a task instance shows and dismisses exactly one
         * dialog.
         */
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
                    // Only the last element's responseCode survives the loop. An empty array
                    // leaves it as "".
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
            // Shows the raw response body. When the request failed, data is still "" and the toast
            // is empty.
            Toast.makeText(this@MainActivity, "" + data, Toast.LENGTH_LONG).show()

            try {
                // The remark dialog is closed only after the server reply arrives, whatever its
                // content.
                if (viewDialogFailRemrk1 != null) {
                    viewDialogFailRemrk1!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                var timeInSecond = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                        .getString(Config.PREF_AUTO_SECOND, "5")
                // A non-numeric preference throws NumberFormatException, which is caught here, so
                // no timer is started.
                var finalTimeInSecond = java.lang.Long.parseLong(timeInSecond!!)


                // Clamps zero or negative values to one second; the default "5" passes through
                // unchanged.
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
                    // Only the last element's responseCode is kept; an empty array leaves it "".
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
                // The same parsing and clamping as in the fail-remark task; a bad value skips the
                // timer.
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
                // Cleared before the fetch, so a failed request leaves the list empty and
                // onPostExecute takes the no-leads branch. A failure partway through parsing keeps
                // the leads already added.
                arraylist.clear()
                val line = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))
                System.out.println("Line===>" + line)
                val reader11 = JSONArray(line)
                System.out.println("length is: " + reader11.length())
                for (i in 0 until reader11.length()) {
                    val Train = reader11.getJSONObject(i)
                    System.out.println("location at: $i")
                    val view1 = ModelClassLead()
                    // getString throws if any key is absent, which ends parsing at that lead. The
                    // key for country is capitalised "Country".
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

                // Only the first lead in the fetched list is acted on.
                val mobnw = arraylist[0].mobileNo!!.trim()
                // getString returns the text "null" for a JSON null, and replace strips it. It
                // also removes "null" anywhere inside the value, so "null" becomes "".
                val leadidnw = arraylist[0].leaadId!!.trim().toString().replace("null", "")
                val schnw = arraylist[0].sheduleDate!!.trim().toString().replace("null", "")
                var editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                editor.putString(Config.PREF_LEADID, "" + leadidnw)
                editor.putString(Config.PREF_SCHDATE, "" + schnw)
                editor.commit()

                // Numbers of four characters or fewer after trimming are skipped, so no dial
                // preferences are written, no list is shown and no read timer starts. The lead id
                // and schedule date above are saved either way.
                if (mobnw.length > 4) {

                    val millis = System.currentTimeMillis()
                    val dt = Date(millis)
                    // This equals millis; it is the time the number was stored for dialling.
                    val fintime = dt.time

                    editor = PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit()
                    editor.putLong(Config.PREF_DATE, fintime)
                    editor.putString(Config.PREF_OUTGOING, mobnw)
                    editor!!.commit()

                    if (viewDialog1 != null) {
                        if (viewDialog1!!.isShowing) {
                            viewDialog1!!.dismiss()
                        }
                    }

                    // A new adapter is built on each fetch over the same arraylist instance.
                    listadap = MultiColumnList(this@MainActivity, arraylist)
                    listView1.setAdapter(listadap)
                    listadap!!.notifyDataSetChanged()

                    val TIMEOUT_READ = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                            .getInt(Config.PREF_READ_SECOND, 0)

                    // The preference is stored as an Int, unlike PREF_AUTO_SECOND, which is a
                    // String. The product is computed in Int before widening, so 30 becomes 30000
                    // ms. The default of 0 gives a 0 ms timer.
                    finalreadsec = (TIMEOUT_READ * 1000).toLong()

                    secaddread = finalreadsec

                    createCountDownTimerRead(secaddread)
                }
            } else {
                // Clearing these keys means no stale number, key or lead id survives when the
                // server has no leads.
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
     * Refills Config.listChangeStatus and binds it to spin_succes_remark in onPostExecute.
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

                // The success and lead spinners share the spinnertitlefail layout.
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
     * Refills Config.listChangeStatus22 and binds it to spin_succes_remark22.
     */
    inner class JSONAsyncTaskSelectLeadStatus : AsyncTask<String, Void, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean? {
            try {

                System.out.println("url===" + params[0])
                Config.listChangeStatus22.clear()
                Config.listChangeStatus22.add("Select Lead Process State")
                val line = CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))
                System.out.println("Line===>" + line)
                val reader1 = JSONArray(line)

                System.out.println("length is: " + reader1.length())
                for (i in 0 until reader1.length()) {
                    val Train = reader1.getJSONObject(i)
                    val UserName = Train.getString("State_Name")

                    Config.listChangeStatus22.add(UserName)
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        override fun onPostExecute(result: Boolean) {
            try {

                val adapterstage = ArrayAdapter(this@MainActivity, R.layout.spinnertitlefail, Config.listChangeStatus22)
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

}

package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import java.util.StringTokenizer
import org.json.JSONArray

class MainActivity : Activity() {

    private lateinit var txtAutodialCount: TextView

    private lateinit var call: TextView

     inner class JSONAsyncTaskTelecallerAutodialCount : AsyncTask<String, Void, String>() {

        /**
         * data keeps "" unless executeHttpGet returns, so onPostExecute always receives a String.
         */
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
                var jsonarray1: JSONArray? = null
                // This parses the same string as result. When the request failed, data is still
                // "", JSONArray throws, and the catch leaves the count label unchanged.
                jsonarray1 = JSONArray(data);
                var count = ""
                // An empty array also leaves the label unchanged. Only the first object's "count"
                // is read.
                if(jsonarray1.length()>0){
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

    private inner class MultiColumnList(context: Context, arrayhead: List<ModelClassLead>) : BaseAdapter() {
        /**
         * This holder is shared across calls and is reassigned on every getView before use. It
         * always refers to the current row's views.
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

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        override fun getView(position: Int, convertView1: View?, parent: ViewGroup?): View? {
            var convertView = convertView1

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
                // The tag is set only on views inflated above, so a convertView must come from
                // this adapter.
                holder = convertView!!.getTag() as ViewHolder
            }

            val mm = arrayh[position]
            // Stripping "N/A" makes placeholder-only fields count as empty. "N/A N/A" becomes " ",
            // which trims to empty, so that row hides. Any of these fields being null throws here.
            var t1 = mm.mobileNo!!.replace("N/A","")
            var t2 = mm.firstName!!.replace("N/A","") + " " + mm.lastName!!.replace("N/A", "")
            var t3 = mm.city!!.replace("N/A","") + " " + mm.state!!.replace("N/A","") + " " + mm.country!!.replace("N/A", "")
            var t4 = mm.companyName!!.replace("N/A","") + " " + mm.companyId!!.replace("N/A", "")
            var t5 = mm.leadType!!.replace("N/A","") + " " + mm.leadState!!.replace("N/A","") + " " + mm.leaadId!!.replace("N/A", "")
            var t6 = mm.website!!.replace("N/A","") + " " + mm.email!!.replace("N/A", "")
            var t7 = mm.createDate!!.replace("N/A", "")
            var t8 = mm.sheduleDate!!.replace("N/A", "")


            // Each row sets both VISIBLE and GONE because a recycled view keeps the visibility
            // left by the row it last showed.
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

            // This makes up to four attempts, two seconds apart. The loop stops early once the
            // response contains the stored outgoing value. After the last failed attempt it still
            // sleeps, so the worst case is about eight seconds plus request time.
            for (nt in 0..3) {
                try {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)


                    val paramval = prefs.getString(Config.PREF_OUTGOING, "")


                    if (null != paramval && paramval!!.length > 0) {

                        resp = getCallDetails(paramval)
                        println("resp PostTask ===$resp")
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

                     // CallReceiver is enabled after polling whether or not a matching response
                     // arrived.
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
            val paramval = prefs.getString(Config.PREF_OUTGOING, "")

            // The dialog is dismissed before parsing, so a parse exception cannot leave it on
            // screen.
            progressDialog.dismiss()


            try {

                if (resp.contains(paramval!!)) {
                    try {
                        // processLastCall runs on its own thread because onPostExecute runs on the
                        // UI thread.
                        Thread(Runnable { Companion.processLastCall(applicationContext, "") } ).start()

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    // The raw response is stored and shown before tokenizing, so it persists even
                    // if parsing below fails.
                    val editor = prefs.edit()
                    editor.putString(Config.PREF_LASTCALLDET, resp)
                    editor.commit()
                    call.text = resp

                    val finalData = ArrayList<String>()
                    var keyValuePairs: StringTokenizer? = null
                    keyValuePairs = StringTokenizer(resp, ",")

                    // each token is "label :- value"; keep only the value
                    while (keyValuePairs!!.hasMoreTokens()) {
                        val keyValue = keyValuePairs.nextToken()
                        var data = keyValue.trim()
                        // Token "Duration :- 45" becomes "45". A token without ":-" loses only its
                        // first character, because indexOf returns -1 and -1 + 2 = 1.
                        data = data.substring(data.indexOf(":-") + 2, data.length)
                        finalData.add(data.trim())
                    }

                    // Fewer than four tokens makes get(3) throw. The outer catch swallows it, so
                    // no remark dialog is shown, but the response is already saved and displayed.
                    var dur = finalData.get(3)
                    var dur3 = finalData.get(2)

                    println("fail/success remark dialog = dur3==" + dur3)


                    // A fourth value of exactly "0" (any case) takes the fail-remark path. Any
                    // other value, including "00", takes the success path.
                    if (dur.equals("0", ignoreCase = true)) {

                        FailRemarkmethod(dur, dur3)
                    } else {
                        SuceesRemarkmethod(dur, dur3)
                    }

                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            println("==end===PostTask=====onPostExecute====")

        }
    }


    private inner class sendRespId() : AsyncTask<String, Void, String>() {


        override fun doInBackground(vararg params: String?): String {
            try {

                println("sendtoken_url : " + params[0])
                //Connect to the website
                return CustomHttpClient.executeHttpGet(params[0], params.getOrNull(1))

            } catch (e: Exception) {
                Log.e("sendtoken_url", "pushmsgfcm id get loginscreen Error :  $e")
                // On failure the result is "". onPostExecute only logs it, so nothing else depends
                // on this response.
                return ""
            }
        }

        override fun onPostExecute(res: String) {
            super.onPostExecute(res)
            try {
                println("response : $res")

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}

/*
 * Lets the user pick a date and a lead-status entry, then sends add, remove or add-by-date
 * requests to a host read from the default shared preferences. onCreate wires the listeners and
 * starts two background tasks: JSONAsyncTaskMode loads per-date lead counts into Config.datelist,
 * and JSONAsyncLeadStatus loads status entries into Config.buttonlist and binds them to the list.
 * Each request URL is built by replacing placeholders in a Config template with stored preference
 * values. The URL is then handed, with the API key, to JSONAsyncAddLead, which toasts the last
 * responseCode it parses. The date field drives the count field by looking the date up in
 * Config.datelist, so counts stay at 0 until that list has loaded.
 */
package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.StrictMode
import android.preference.PreferenceManager.getDefaultSharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.mellatix.crmapiautodialer.Config.PREF_APIKEY
import com.mellatix.crmapiautodialer.Config.PREF_HOSTURL
import com.mellatix.crmapiautodialer.Config.PREF_TELLYID
import java.util.Calendar
import org.json.JSONArray

/**
 * Both shared lists live in Config, so the adapters and click handlers here read the same lists
 * that the background tasks clear and refill.
 */
class SelectiveLeadActivity : Activity() {
    /**
     * Shows the lead count for the date in edtdate; only code writes it, and it falls back to "0"
     * when no row matches.
     */
    lateinit var edtleadcount: EditText
    lateinit var edtdate: EditText

    /**
     * Last chosen date, used to seed the DatePickerDialog; mMonth is zero-based like
     * Calendar.MONTH, while mDay is one-based.
     */
    private var mDay: Int = 0
    private var mMonth: Int = 0
    private var mYear: Int = 0
    private lateinit var lvleadstatus: ListView

    /**
     * Zero-padding tables indexed by mMonth and mDay - 1; for the fifth day of March, mMonth is 2
     * giving "03" and arrDay[4] gives "05", so the text is always ten characters long, as the
     * TextWatcher expects.
     */
    private val arrDay = arrayOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31")
    private val arrMonth = arrayOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.selective_leadstatus)

        // Sets a thread policy that permits all operations, so StrictMode does not flag disk or
        // network work on the main thread.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        edtleadcount = findViewById<EditText>(R.id.edtleadcount)
        edtdate = findViewById<EditText>(R.id.edtdate)
        lvleadstatus = findViewById(R.id.lvleadstatus)

        val btnNext = findViewById<Button>(R.id.btnnext)
        val btnadd = findViewById<Button>(R.id.btnaddall)
        val btnremove = findViewById<Button>(R.id.btnremoveall)
        val btnlookup = findViewById<Button>(R.id.btnlookup)

        // Add-all and remove-all build the same AddRemoveLeadsAPI URL and differ only in the value
        // put in place of <st>: "1" here, "0" in the remove handler.
        btnadd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Element order matters: JSONAsyncAddLead.doInBackground reads the URL from
                // urls[0] and the API key from urls[1].
                val lines: Array<String?> = arrayOf<String?>("", "")
                val sharepref = getDefaultSharedPreferences(this@SelectiveLeadActivity)
                val APIKEY = sharepref.getString(PREF_APIKEY, "")
                val TELLYID = sharepref.getString(PREF_TELLYID, "")
                val HOSTURL = sharepref.getString(PREF_HOSTURL, "leads.example")
                var urlapi = Config.AddRemoveLeadsAPI
                urlapi = urlapi.replace("<host>", HOSTURL!!)
                urlapi = urlapi.replace("<tallycalid>", TELLYID!!)
                urlapi = urlapi.replace("<st>", "1")

                var addleadapi: String
                addleadapi = "addlead==$urlapi"
                lines[0] = urlapi
                lines[1] = APIKEY
                println(addleadapi)

                try {

                    val JSONAsyncAddLead = JSONAsyncAddLead()
                    // requireNoNulls throws if either element is null; the empty catch then drops
                    // the request without any message.
                    JSONAsyncAddLead.execute(*lines.requireNoNulls())

                } catch (e: Exception) {
                }

            }
        })

        btnremove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val lines: Array<String?> = arrayOf<String?>("", "")
                val sharepref = getDefaultSharedPreferences(this@SelectiveLeadActivity)
                val APIKEY = sharepref.getString(PREF_APIKEY, "")
                val TELLYID = sharepref.getString(PREF_TELLYID, "")
                val HOSTURL = sharepref.getString(PREF_HOSTURL, "leads.example")
                var urlapi = Config.AddRemoveLeadsAPI
                urlapi = urlapi.replace("<host>", HOSTURL!!)
                urlapi = urlapi.replace("<tallycalid>", TELLYID!!)
                // Same request as add-all, but with <st> set to "0".
                urlapi = urlapi.replace("<st>", "0")

                var addleadapi: String
                addleadapi = "addlead==$urlapi"
                lines[0] = urlapi
                lines[1] = APIKEY
                println(addleadapi)

                try {

                    val JSONAsyncAddLead = JSONAsyncAddLead()
                    JSONAsyncAddLead.execute(*lines.requireNoNulls())

                } catch (e: Exception) {
                }

            }
        })

        // Closes this screen before opening MainActivity, so Back from there does not return here.
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
                val login = Intent(this@SelectiveLeadActivity, MainActivity::class.java)
                startActivity(login)
            }
        })


        // Starts the date field at today's date.
        val cal = Calendar.getInstance()
        mYear = cal.get(Calendar.YEAR)
        mMonth = cal.get(Calendar.MONTH)
        mDay = cal.get(Calendar.DAY_OF_MONTH)

        // The TextWatcher is attached only after this first setText, so this write does not look
        // up a count; the initial count comes from JSONAsyncTaskMode.onPostExecute instead.
        edtdate.setText(StringBuilder().append(mYear).append("-").append(arrMonth[mMonth]).append("-").append(arrDay[mDay - 1]))
        edtdate.setOnClickListener {
            DatePickerDialog(this@SelectiveLeadActivity, datePickerListener, mYear, mMonth, mDay).show()
        }
        edtdate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Only a complete ten-character date is looked up. Each non-matching row before a
            // match writes "0", and a match overwrites it and breaks. With rows [A, B] and text B,
            // the field goes "0" then B's count; with no match it ends at "0".
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val lengthdate = s.toString().length
                if (lengthdate == 10) {
                    if (Config.datelist.size > 0) {
                        val trans = "" + s
                        for (i in 0 until Config.datelist.size) {
                            if (Config.datelist[i].ctDate!!.trim().equals(trans, ignoreCase = true)) {
                                edtleadcount.setText("" + Config.datelist[i].ctCount!!.trim())
                                break
                            } else {
                                edtleadcount.setText("" + 0)
                            }
                        }
                    } else {
                        edtleadcount.setText("" + 0)
                    }
                } else {
                    edtleadcount.setText("" + 0)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Opens a full-screen dialog that lists every loaded date with its count, so the user can
        // pick a date that has leads.
        btnlookup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val dialog = Dialog(this@SelectiveLeadActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dateselective)
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                dialog.setCancelable(true)

                val listview = dialog.findViewById<ListView>(R.id.listviewdatelookup)
                // The adapter holds Config.datelist itself, so it shows whatever the date task has
                // loaded by the time the dialog opens.
                val allTransactionAdapter = DateCountAdapter(this@SelectiveLeadActivity, Config.datelist)
                listview.adapter = allTransactionAdapter
                allTransactionAdapter.notifyDataSetChanged()

                listview.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                        if (Config.datelist.size > 0) {
                            // Setting the date also fires the TextWatcher, which finds the same
                            // row; the next line then writes that count again.
                            edtdate.setText("" + Config.datelist[position].ctDate!!.trim())
                            edtleadcount.setText("" + Config.datelist[position].ctCount!!.trim())

                            dialog.dismiss()

                        }

                    }
                }
                dialog.show()

            }
        })

        // Tapping a status entry requests leads for the chosen date in that entry's mode. If
        // either list is empty, the tap does nothing and shows no message.
        lvleadstatus.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

                if (Config.buttonlist.size > 0) {
                    // position indexes Config.buttonlist directly because ButtonAdapter was built on
                    // that same list and its getItem returns only the position.
                    val flagval = Config.buttonlist[position].flag_val

                    if (Config.datelist.size > 0) {
                        val trans = edtdate.text.toString().trim()
                        var checkavl = "false"
                        // There is no break here, so if several rows carry the same date, the last
                        // one's count is shown.
                        for (i in 0 until Config.datelist.size) {

                            if (Config.datelist[i].ctDate!!.trim().equals(trans, ignoreCase = true)) {
                                edtleadcount.setText("" + Config.datelist[i].ctCount!!.trim())
                                checkavl = "true"
                            }

                        }
                        // An unknown date stops the request here, which prevents sending a date
                        // for which the server reported no leads.
                        if (checkavl.equals("false", ignoreCase = true)) {
                            Toast.makeText(this@SelectiveLeadActivity, "We do not have any leads on date:" + trans + ". So please change date which have leads.", Toast.LENGTH_LONG).show()
                            return
                        }

                        val lines = arrayOf<String?>("", "")
                        try {
                            val sharepref = getDefaultSharedPreferences(this@SelectiveLeadActivity)
                            val APIKEY = sharepref.getString(PREF_APIKEY, "")
                            val TELLYID = sharepref.getString(PREF_TELLYID, "")
                            val HOSTURL = sharepref.getString(PREF_HOSTURL, "leads.example")
                            // AddLeadAPI takes two more placeholders than the add/remove template:
                            // <mdst> gets the entry's flag_val and <dt> gets the trimmed date
                            // text.
                            var urlapi = Config.AddLeadAPI
                            urlapi = urlapi.replace("<host>", HOSTURL!!)
                            urlapi = urlapi.replace("<tallycalid>", TELLYID!!)
                            // A null flag_val throws here; the catch below logs it and returns, so
                            // no request is sent.
                            urlapi = urlapi.replace("<mdst>", flagval!!)
                            urlapi = urlapi.replace("<dt>", trans)
                            var addleadapi: String
                            addleadapi = "addlead==$urlapi"
                            lines[0] = urlapi
                            lines[1] = APIKEY
                            println(addleadapi)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }

                        try {

                            val JSONAsyncAddLead = JSONAsyncAddLead()
                            JSONAsyncAddLead.execute(*lines.requireNoNulls())

                        } catch (e: Exception) {

                        }
                    }

                }

            }
        }

        // Both loads start on every onCreate; with AsyncTask's default serial executor, they run
        // one after the other in this order.
        try {
            JSONAsyncTaskMode().execute("")
        } catch (e: Exception) {
        }

        try {
            JSONAsyncLeadStatus().execute("")
        } catch (e: Exception) {
        }

    }

    /**
     * DatePickerDialog reports a zero-based month, which matches the arrMonth index directly;
     * setting the text fires the TextWatcher, which refreshes the count.
     */
    private val datePickerListener = DatePickerDialog.OnDateSetListener { view, selectedYear, selectedMonth, selectedDay ->
        mYear = selectedYear
        mMonth = selectedMonth
        mDay = selectedDay

        edtdate.setText(StringBuilder().append(mYear).append("-").append(arrMonth[mMonth]).append("-").append(arrDay[mDay - 1]))

    }

    /**
     * Loads the per-date lead counts and then fills the count for the date currently in the field.
     */
    inner class JSONAsyncTaskMode : AsyncTask<String, Void, Boolean>() {
        private val dialog = ProgressDialog(this@SelectiveLeadActivity)

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setMessage("Please Wait")
            dialog.show()
            // Empties the list before the fetch starts, so a failed load leaves no stale dates
            // behind.
            Config.datelist.clear()

        }

        // Filled off the main thread. Config.datelist is emptied in onPreExecute and gets these
        // rows in onPostExecute, so it only changes on the main thread.
        private val fetched = ArrayList<ModelDateConstant>()

        override fun doInBackground(vararg urls: String): Boolean? {
            try {
                // On any network or parse failure the fetched list stays empty or partly filled,
                // and true is still returned. onPostExecute therefore judges success by the list
                // size, not by result.
                val sharepref = getDefaultSharedPreferences(this@SelectiveLeadActivity)
                val APIKEY = sharepref.getString(PREF_APIKEY, "")
                val TELLYID = sharepref.getString(PREF_TELLYID, "")
                val HOSTURL = sharepref.getString(PREF_HOSTURL, "leads.example")
                var urlapi = Config.GetDateConstantAPI
                urlapi = urlapi.replace("<host>", HOSTURL!!)
                urlapi = urlapi.replace("<tallycalid>", TELLYID!!)
                println("date==$urlapi")

                // Unlike the status-list request, this GET passes the API key as a second
                // argument.
                val json = CustomHttpClient.executeHttpGet(urlapi, APIKEY)
                var jsonResult: String?
                jsonResult = json
                val msg = "Line===>$jsonResult"

                println(msg)

                // Expects a JSON array of objects, each with string fields ctDate and ctCount; a
                // missing field throws, and the rows read before it are kept.
                val a1 = JSONArray(jsonResult)

                println("length is: " + a1.length())
                for (i in 0 until a1.length()) {
                    val JO = a1.getJSONObject(i)

                    val allTransactionSub = ModelDateConstant()

                    val date = JO.getString("ctDate")
                    val count = JO.getString("ctCount")

                    allTransactionSub.ctDate = date
                    allTransactionSub.ctCount = count

                    fetched.add(allTransactionSub)

                }
                return true
            } catch (e1: Exception) {
                e1.printStackTrace()
                return true
            }

        }

        override fun onPostExecute(result: Boolean?) {
            dialog.dismiss()
            Config.datelist.addAll(fetched)

            if (Config.datelist.size <= 0) {
                Toast.makeText(this@SelectiveLeadActivity, "Unable to fetch data from server", Toast.LENGTH_LONG).show()
            }

            // Matching rows set the count, and the last match wins. If the list is non-empty but
            // no row matches, the field keeps its current text rather than being reset to "0".
            if (Config.datelist.size > 0) {
                val trans = edtdate.text.toString().trim()
                for (i in 0 until Config.datelist.size) {

                    if (Config.datelist[i].ctDate!!.trim().equals(trans, ignoreCase = true)) {

                        edtleadcount.setText("" + Config.datelist[i].ctCount!!.trim())
                    }

                }
            } else {
                edtleadcount.setText("" + 0)
            }
        }
    }

    /**
     * Loads the lead-status entries that fill lvleadstatus. Its Boolean result, unlike the date
     * task's, reports failure.
     */
    inner class JSONAsyncLeadStatus : AsyncTask<String, Void, Boolean>() {
        private val dialog = ProgressDialog(this@SelectiveLeadActivity)

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setMessage("Please Wait")
            dialog.show()

        }

        override fun doInBackground(vararg urls: String): Boolean? {
            try {
                // Config.buttonlist is cleared and refilled on the background thread; it is bound
                // to the list view only in onPostExecute.
                Config.buttonlist.clear()

                val sharepref = getDefaultSharedPreferences(this@SelectiveLeadActivity)
                val HOSTURL = sharepref.getString(PREF_HOSTURL, "leads.example")
                var urlapi = Config.GetButtonConstantAPI
                urlapi = urlapi.replace("<host>", HOSTURL!!)
                val msg1 = "button==$urlapi"

                println(msg1)

                // This GET is sent without the API key.
                val json = CustomHttpClient.executeHttpGet(urlapi)
                var jsonResult: String?
                jsonResult = json
                val msg = "Line===>$jsonResult"

                println(msg)
                val a1 = JSONArray(jsonResult)

                println("length is: " + a1.length())
                for (i in 0 until a1.length()) {
                    val JO = a1.getJSONObject(i)

                    val allTransactionSub = ModelButtonConstant()

                    // "falg" becomes the row label in ButtonAdapter and "flag_val" becomes the mode
                    // parameter of AddLeadToAutoDialByDate.
                    val falg = JO.getString("falg")
                    val flagval = JO.getString("flag_val")

                    allTransactionSub.falg = falg
                    allTransactionSub.flag_val = flagval

                    Config.buttonlist.add(allTransactionSub)

                }
                return true
            } catch (e1: Exception) {
                e1.printStackTrace()
                // false makes onPostExecute show the failure toast, even though whatever rows were
                // parsed still get bound.
                return false
            }

        }

        override fun onPostExecute(result: Boolean?) {
            dialog.dismiss()

            try {
                // The adapter is bound whether or not the fetch succeeded, so a partly parsed list
                // still shows.
                val allTransactionAdapter = ButtonAdapter(this@SelectiveLeadActivity, Config.buttonlist)
                lvleadstatus.adapter = allTransactionAdapter
                allTransactionAdapter.notifyDataSetChanged()

            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@SelectiveLeadActivity, "Unable to fetch data from server", Toast.LENGTH_LONG).show()
            }

            // doInBackground returns only true or false, so result is never null here.
            if (!result!!) {
                Toast.makeText(this@SelectiveLeadActivity, "Unable to fetch data from server", Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Sends one prepared request and shows the server's reply; it is shared by add-all, remove-all
     * and add-by-date.
     */
    inner class JSONAsyncAddLead : AsyncTask<String, Void, Boolean>() {
        private val dialog = ProgressDialog(this@SelectiveLeadActivity)
        /**
         * Text for the final toast: the last parsed responseCode, or the raw body if parsing
         * fails.
         */
        var responseCodeFail = ""
        var data = ""

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setMessage("Please Wait")
            dialog.show()

        }

        override fun doInBackground(vararg urls: String): Boolean? {
            try {

                // A missing second element becomes null via getOrNull rather than throwing.
                data = CustomHttpClient.executeHttpGet(urls[0], urls.getOrNull(1))
                val msg = "Line===>$data"

                println(msg)
                val a = JSONArray(data)
                // Each object overwrites the previous value, so only the last responseCode is
                // shown; an empty array leaves the toast blank.
                for (Key in 0 until a.length()) {
                    val JO = a.getJSONObject(Key)
                    val temp = JO.getString("responseCode")
                    responseCodeFail = temp
                }

                return true
            } catch (e: Exception) {
                // If the GET itself threw, data is still "" and the toast is blank; if only the
                // parsing failed, the raw response is shown.
                responseCodeFail = data
                e.printStackTrace()
                return true
            }

        }

        /**
         * A toast is shown after every request, whatever the outcome, because doInBackground
         * returns true on both paths.
         */
        override fun onPostExecute(result: Boolean?) {
            dialog.dismiss()

            Toast.makeText(this@SelectiveLeadActivity, "" + responseCodeFail, Toast.LENGTH_LONG).show()


        }
    }

    /**
     * Renders each status entry's falg as a single text row.
     */
    class ButtonAdapter(context: Context, detaillist1: List<ModelButtonConstant>) : BaseAdapter() {
        private val detaillist2: List<ModelButtonConstant>
        private var mContext: Context? = null
        private var inflater: LayoutInflater? = null
        /**
         * One holder field is reused as scratch space for every getView call; the per-row holder
         * lives in each view's tag.
         */
        private var holder: ViewHolder? = null

        init {
            this.mContext = context
            this.detaillist2 = detaillist1
            inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return detaillist2.size
        }

        /**
         * Returns the position, not the model, which is why click handlers index Config lists
         * directly.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // Inflates and tags a new row only when there is no recycled view; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null) {

                convertView = inflater!!.inflate(R.layout.rowleadbutton, parent, false)
                holder = ViewHolder()
                holder!!.row00 = convertView!!
                        .findViewById(
                                R.id.lvrowbuttonlead)
                convertView.tag = holder

            } else {
                holder = convertView.tag as ViewHolder

            }

            val data = detaillist2[position]

            // falg is the display label; flag_val is read only when an entry is tapped.
            holder!!.row00!!.text = "" + data.falg

            return convertView!!
        }

        class ViewHolder {
            var row00: TextView? = null

        }

    }

    /**
     * Lists each date with its lead count on two lines. It has the same position-only getItem as
     * ButtonAdapter.
     */
    class DateCountAdapter(context: Context, translst: List<ModelDateConstant>) : BaseAdapter() {
        private val translst11: List<ModelDateConstant>
        private var mContext: Context? = null
        private var inflater: LayoutInflater? = null
        private var holder: ViewHolder? = null

        init {
            this.mContext = context
            this.translst11 = translst
            inflater = mContext!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return translst11.size
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {

                // Same row layout and text view that CustomAdapter uses for its drop-down rows.
                convertView = inflater!!.inflate(R.layout.spinnertitlefail, parent, false)
                holder = ViewHolder()
                holder!!.row11 = convertView!!.findViewById(R.id.spinnerTargetttl)

                convertView.tag = holder

            } else {
                holder = convertView.tag as ViewHolder

            }

            val m_order1 = translst11[position]

            val dateval = "Date: " + m_order1.ctDate
            val countval = "Count: " + m_order1.ctCount
            // One text view holds both lines, for example "Date: X" then "Count: N".
            holder!!.row11!!.text = dateval + "\n" + countval

            return convertView!!
        }

        class ViewHolder {
            var row11: TextView? = null
        }

    }

    /**
     * Spinner adapter over date rows: the closed view shows ctDate in the text view from
     * textViewResourceId, and drop-down rows use the spinnertitlefail layout.
     */
    class CustomAdapter(context: Context, textViewResourceId: Int, values: List<ModelDateConstant>) : ArrayAdapter<ModelDateConstant>(context, textViewResourceId, values) {
        private var activity: Context? = null
        private var data: List<ModelDateConstant>? = null
        var inflater: LayoutInflater

        init {
            activity = context
            data = values
            inflater = activity!!
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        }

        override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
        ): View {
            return getCustomView(position, convertView, parent)
        }

        override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
        ): View {

            // The cast requires that the layout from textViewResourceId has a TextView as its
            // root.
            val v = super.getView(position, convertView, parent)
            (v as TextView).maxWidth = 110
            v.setPadding(0, 5, 0, 5)
            v.setTextColor(Color.parseColor("#000000"))
            // Replaces the default toString text with the row's date.
            v.setText(data!![position].ctDate)
            return v
        }

        // Builds the drop-down row for the given position
        fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {

            // convertView is ignored, so a fresh row is inflated for every drop-down item.
            val row = inflater.inflate(R.layout.spinnertitlefail, parent, false)

            // Get each Model object from Arraylist
            val tmp = data!![position].ctDate

            val tv = row.findViewById<TextView>(R.id.spinnerTargetttl)

            // Set values for spinner each row
            tv.text = tmp

            return row
        }

    }

    /**
     * Back finishes this screen and opens LoginActivity; other keys get their usual handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Handles only Back; returning true marks the event as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish()
            val login = Intent(this, LoginActivity::class.java)
            startActivity(login)
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}

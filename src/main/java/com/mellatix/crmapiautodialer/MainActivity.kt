package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.CountDownTimer
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker

class MainActivity : Activity() {

    private lateinit var btnstart: Button
    private lateinit var btnstop: Button
    private var arraylist: List<ModelClassLead> = ArrayList()
    var listChangeFailStatus: List<String> = ArrayList()
    var listeterateStatus: List<String> = ArrayList()
    private lateinit var imagesett: ImageView
    private lateinit var imageabt: ImageView
    private lateinit var buttonexit: Button
    internal val preficsarray: Array<String> = arrayOf("None", "+91", "91", "0", "Custom")
    private lateinit var listView1: ListView
    private lateinit var listadap: MultiColumnList

    private lateinit var txtdetsec: TextView
    internal lateinit var aCounterread: CountDownTimer
    var secaddread: Long = 0
    var finalreadsec: Long = 0
    var timerbool = false

    private lateinit var aCounter: CountDownTimer
    private lateinit var buttonadddetsec: Button
    private lateinit var call: TextView
    private lateinit var edtStartDT: EditText
    private lateinit var edtStartTIME: EditText
    private lateinit var fAdapter: BaseAdapter
    /**
     * These start at 0 and are only set by the picker listeners below.
     */
    private var pDay = 0
    private var pHour = 0
    private var pMinute = 0
    private var pMonth = 0
    private var pYear = 0
    private lateinit var play_file_list: ListView
    var secadd: Long = 0
    private lateinit var spin_Fail_remark: Spinner
    private lateinit var spin_eteratestatus: Spinner
    private lateinit var spin_succes_remark: Spinner
    private lateinit var spin_succes_remark22: Spinner
    private lateinit var txtAutodialCount: TextView
    private lateinit var viewDialog1: Dialog
    internal lateinit var viewDialog11: Dialog
    private lateinit var viewDialogFailRemrk1: Dialog
    private lateinit var viewDialogReSchedule: Dialog
    private lateinit var viewDialogsuceesRemrk1: Dialog

    private val pDateSetListener = object : DatePickerDialog.OnDateSetListener {

        override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            pYear = year
            // pMonth keeps the picker's zero-based month (0 is January), so every place that
            // formats it adds 1 first.
            pMonth = monthOfYear
            pDay = dayOfMonth
            println("--------datepicker call--------")
            updateDisplay()
            var monthName = "";
            var dayName = "";
            // Pad single-digit month and day so the field always reads yyyy-MM-dd; month index 2
            // with day 5 gives "-03-05".
            if (pMonth + 1 < 10) {
                monthName = "0"
            }
            if (pDay < 10) {
                dayName = "0"
            }
            val datesend = StringBuilder().append(pYear).append("-")
                .append(monthName + (pMonth + 1)).append("-").append(dayName + pDay)
            edtStartDT.setText(datesend.toString())
            println("Start Date Picker==$datesend")
        }


        // Builds the same yyyy-MM-dd text as onDateSet, from the stored pYear, pMonth and pDay.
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

    private val pTimeSetListener = object : TimePickerDialog.OnTimeSetListener {

        override fun onTimeSet(arg0: TimePicker?, i: Int, i1: Int) {
            // The picker passes the hour of day as 0–23 in i and the minute in i1, so no AM/PM
            // marker is needed.
            pHour = i
            pMinute = i1
            println("--------time picker call--------")
            updateDisplay2()
            var hrname = "";
            var minname = "";
            // Pad both parts to two digits so the field reads HH:mm; hour 9 and minute 5 give
            // "09:05".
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

        // Builds the same HH:mm text as onTimeSet, from the stored pHour and pMinute.
        private fun updateDisplay2() {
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

}

/*
 * Robolectric tests of MainActivity's remark, reschedule, settings and about dialogs. Most tests
 * start from backFromCall, which saves the state a finished call leaves and adds a call-log row.
 * The activity then opens a fail remark dialog for a zero-second call, or a success remark dialog
 * otherwise. Tests click the dialog buttons, wait for the background request, and then read what
 * CrmStub recorded for lead 101 or what was saved in the default shared preferences.
 */
package com.mellatix.crmapiautodialer

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.animation.AnimationSet
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Remarks, reschedule, settings and about dialogs of MainActivity against the CRM stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityDialogsTest : CrmTestSupport() {

    /**
     * Set by remarkDialog so tests can inspect the activity behind the dialog.
     */
    private lateinit var activity: MainActivity

    /**
     * Duration picks the dialog: 0 opens the fail remark and any positive value the success one,
     * so spinner must be an id that dialog holds. The dialog opens only after the call log has
     * been read, hence the wait.
     */
    private fun remarkDialog(duration: Long, spinner: Int, date: Long = System.currentTimeMillis()): Dialog {
        activity = backFromCall(duration, date)
        waitFor("remark dialog") { dialogWith(spinner) != null }
        return dialogWith(spinner)!!
    }

    /**
     * Remarks pile up per lead in the stub; the last one is what the latest click sent.
     */
    private fun lastRemark() = crm.lead("101").remarks.last()

    @Test
    fun failRemarkSendsReasonAndCloseThenStartsTheNextCallTimer() {
        // A fixed local time makes the formatted call time exact, with 15:04:05 appearing in both
        // the call details and callingTime in yyyy-MM-dd HH:mm:ss form.
        val afternoon = java.time.LocalDateTime.of(2026, 12, 1, 15, 4, 5).atZone(java.time.ZoneId.systemDefault())
        val dialog = remarkDialog(0, R.id.spin_Fail_remark, afternoon.toInstant().toEpochMilli())
        assertTrue(activity.findViewById<TextView>(R.id.call).text.contains("Call Date:- 2026-12-01 15:04:05,"))
        // Position 2 of the fail list is sent as newStatus Call Waiting, and the second radio
        // button makes Close true.
        dialog.view<Spinner>(R.id.spin_Fail_remark).setSelection(2)
        dialog.view<RadioButton>(R.id.radioButtonServer22).isChecked = true
        dialog.view<Button>(R.id.btnyesresp).performClick()
        // The next-call timer dialog appearing shows that the remark request has finished.
        waitFor("next-call timer") { dialogWith(R.id.btnskiptimer) != null }
        val remark = lastRemark()
        assertEquals("Call Waiting", remark["newStatus"])
        assertEquals("true", remark["Close"])
        assertEquals("Fail", remark["callStatus"])
        // The caller id comes from PREF_TELLYID, which loggedIn saved.
        assertEquals("7", remark["tallycallerId"])
        assertEquals("2026-12-01 15:04:05", remark["callingTime"])
        assertEquals("19800630173600", remark["sheduleTime"])
        // Close true makes the stub mark the lead closed and copy the new status onto it.
        assertTrue(crm.lead("101").closed)
        assertEquals("Call Waiting", crm.lead("101").get("leadProcessStatus"))
    }

    @Test
    fun failRemarkPromptSendsNoneAndKeepsTheLeadOpen() {
        val dialog = remarkDialog(0, R.id.spin_Fail_remark)
        // With no spinner choice and the default radio button, position 0 is sent as None and
        // Close as false.
        dialog.view<Button>(R.id.btnyesresp).performClick()
        waitFor("remark recorded") { crm.lead("101").remarks.isNotEmpty() }
        assertEquals("None", lastRemark()["newStatus"])
        assertEquals("false", lastRemark()["Close"])
        assertFalse(crm.lead("101").closed)
    }

    @Test
    fun remarkCloseSendsNothingAndClearsTheCall() {
        val dialog = remarkDialog(0, R.id.spin_Fail_remark)
        // Close dismisses at once, with no request, and blanks both prefs. The x default tells an
        // empty value from a missing one.
        dialog.view<Button>(R.id.btnRemarkclose).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("", prefs.getString(Config.PREF_OUTGOING, "x"))
        assertEquals("", prefs.getString(Config.PREF_KEY, "x"))
        // Running three seconds of posted work shows that no remark was sent later either.
        advance(3)
        assertTrue(crm.lead("101").remarks.isEmpty())
    }

    @Test
    fun withTheRemarkDialogOffRemarksAreSentAtOnce() {
        // With PREFS_REMARKDIALOG false no dialog shows, and the remark goes out with default
        // values as soon as the call is read.
        prefs.edit().putBoolean(Config.PREFS_REMARKDIALOG, false).commit()
        backFromCall(0)
        waitFor("fail remark recorded") { crm.lead("101").remarks.isNotEmpty() }
        assertEquals("None", lastRemark()["newStatus"])
        assertEquals("false", lastRemark()["Close"])
        assertNull(dialogWith(R.id.spin_Fail_remark))
        // Cleared so the wait below sees only the second call's remark.
        crm.lead("101").remarks.clear()
        backFromCall(30)
        waitFor("success remark recorded") { crm.lead("101").remarks.isNotEmpty() }
        assertEquals("Success", lastRemark()["callStatus"])
        // A success remark with no typed text is sent as NA, and its duration comes from the new
        // call-log row.
        assertEquals("NA", lastRemark()["remark"])
        assertEquals("30", lastRemark()["callDuration"])
    }

    @Test
    fun successRemarkSendsStatusStateRemarkAndClose() {
        val dialog = remarkDialog(42, R.id.spin_succes_remark)
        val status = dialog.view<Spinner>(R.id.spin_succes_remark)
        val state = dialog.view<Spinner>(R.id.spin_succes_remark22)
        // The status lists load in the background, so selecting before they arrive would pick the
        // wrong position.
        waitFor("lists") { (status.adapter?.count ?: 0) >= 4 && (state.adapter?.count ?: 0) >= 4 }
        // indexOf keeps the selection right whatever order the lists arrive in.
        status.setSelection(Config.listChangeStatus.indexOf("Interested"))
        state.setSelection(Config.listLeadProcessState.indexOf("Warm"))
        dialog.view<EditText>(R.id.editTextremark).setText("Will order next week")
        // This radio button makes Close true for the success remark.
        dialog.view<RadioButton>(R.id.radioButtonServer2).isChecked = true
        dialog.view<Button>(R.id.btnyesresp).performClick()
        waitFor("next-call timer") { dialogWith(R.id.btnskiptimer) != null }
        val remark = lastRemark()
        assertEquals("Interested", remark["successStatus"])
        assertEquals("Warm", remark["leadState"])
        assertEquals("Will order next week", remark["remark"])
        assertEquals("true", remark["Close"])
        assertEquals("42", remark["callDuration"])
        // Close true also writes the chosen lead state onto the lead.
        assertEquals("Warm", crm.lead("101").get("leadState"))
        assertTrue(crm.lead("101").closed)
    }

    @Test
    fun successRemarkWithBlankTextAndPromptsSendsNAAndNone() {
        // Lists filled before the activity starts are used as they are. The base class clears them
        // before each test, so this holds only for this test.
        Config.listChangeStatus.addAll(listOf("Select Process State", "Interested"))
        Config.listLeadProcessState.addAll(listOf("Select Lead Process State", "Hot"))
        val dialog = remarkDialog(42, R.id.spin_succes_remark)
        // Exactly two entries, the prompt and one status, show that no fetched entries were
        // appended.
        assertEquals(2, dialog.view<Spinner>(R.id.spin_succes_remark).adapter.count)
        // With both prompts selected and blank text, the click sends None, NA and Close false.
        dialog.view<Button>(R.id.btnyesresp).performClick()
        waitFor("remark recorded") { crm.lead("101").remarks.isNotEmpty() }
        assertEquals("NA", lastRemark()["remark"])
        assertEquals("None", lastRemark()["successStatus"])
        assertEquals("false", lastRemark()["Close"])
    }

    /** The reschedule dialog opened from the fail remark, for this lead and its current schedule. */
    private fun reschedule(leadId: String = "101"): Dialog {
        val remark = remarkDialog(0, R.id.spin_Fail_remark)
        // Saved after backFromCall stored lead 101, so the id given here is the one the update
        // uses.
        prefs.edit().putString(Config.PREF_LEADID, leadId).putString(Config.PREF_SCHDATE, "1980-06-30 17:36:00").commit()
        remark.view<Button>(R.id.btnSchedule).performClick()
        // The reschedule dialog is found by its current-schedule label.
        return dialogWith(R.id.txtcurrentSchedule)!!
    }

    @Test
    fun rescheduleTakesThePickedDateAndTimeAndUpdatesTheLead() {
        val dialog = reschedule()
        assertEquals("NA", dialog.view<TextView>(R.id.txtcurrentSchedule).text.toString())
        dialog.view<EditText>(R.id.edtStartDT).performClick()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so month 0 is January and shows as 01 in the field.
        date.updateDate(2027, 0, 5)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // advance(0) runs the picker's posted callback before the next click.
        advance(0)
        dialog.view<EditText>(R.id.edtStartTIME).performClick()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        // Hour 9 and minute 5 are zero-padded to 09:05.
        time.updateTime(9, 5)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        advance(0)
        assertEquals("2027-01-05", dialog.view<EditText>(R.id.edtStartDT).text.toString())
        assertEquals("09:05", dialog.view<EditText>(R.id.edtStartTIME).text.toString())
        dialog.view<Button>(R.id.btnUpdate).performClick()
        waitForToast("Reschedule Successfully Updated...")
        // Update joins the picked date and time and appends :00 seconds, saving the result both in
        // PREF_SDATE and on the lead.
        assertEquals("2027-01-05 09:05:00", prefs.getString(Config.PREF_SDATE, ""))
        assertEquals("2027-01-05 09:05:00", crm.lead("101").get("sheduleDate"))
        assertTrue(shadowOf(activity).lastShownDialogId in 1..2)
    }

    @Test
    fun rescheduleChecksTheFieldsAndReportsAnUnknownLead() {
        val dialog = reschedule(leadId = "999")
        // The date is checked before the time, and an unpadded month and day fail the date check.
        dialog.view<EditText>(R.id.edtStartDT).setText("2027-1-5")
        dialog.view<Button>(R.id.btnUpdate).performClick()
        waitForToast("Start date incorrect...!")
        dialog.view<EditText>(R.id.edtStartDT).setText("2027-01-05")
        // With the date now valid, an unpadded 9:5 fails the time check.
        dialog.view<EditText>(R.id.edtStartTIME).setText("9:5")
        dialog.view<Button>(R.id.btnUpdate).performClick()
        waitForToast("Start Time incorrect...!")
        dialog.view<EditText>(R.id.edtStartTIME).setText("09:05")
        // Both fields now pass, so the request goes out and the stub rejects the unknown lead 999.
        dialog.view<Button>(R.id.btnUpdate).performClick()
        waitForToast("Failed To Update Reschedule...")
        dialog.view<Button>(R.id.btnCancel).performClick()
        assertFalse(dialog.isShowing)
    }

    private fun settings(activity: MainActivity): Dialog {
        activity.findViewById<ImageView>(R.id.imagesett).performClick()
        // The settings dialog is found by its Save button.
        return dialogWith(R.id.btnsavealert)!!
    }

    @Test
    fun settingsShowAndSaveTheCustomPrefixAndDefaultAutoSeconds() {
        loggedIn("asha", readSeconds = 7)
        // Saved before the activity starts so the dialog opens showing these values.
        prefs.edit().putInt(Config.SPIN_POS_PREFERENCE, 1).putString(Config.PREF_AUTO_SECOND, "9")
            .putBoolean(Config.PREFS_REMARKDIALOG, false).commit()
        val dialog = settings(main())
        assertEquals("7", dialog.view<EditText>(R.id.edtreadsectimer).text.toString())
        assertEquals(1, dialog.view<Spinner>(R.id.spinprefics).selectedItemPosition)
        assertEquals("9", dialog.view<EditText>(R.id.edtcustomesec).text.toString())
        assertFalse(dialog.view<CheckBox>(R.id.chkboxremarkdlg).isChecked)
        // Position 4 shows the custom prefix field once advance(0) lets the selection listener
        // run.
        dialog.view<Spinner>(R.id.spinprefics).setSelection(4)
        advance(0)
        assertEquals(View.VISIBLE, dialog.view<EditText>(R.id.edtcustome).visibility)
        dialog.view<EditText>(R.id.edtcustome).setText("0044")
        dialog.view<EditText>(R.id.edtreadsectimer).setText("12")
        // Saving a blank auto-seconds field stores 5 in its place.
        dialog.view<EditText>(R.id.edtcustomesec).setText("")
        dialog.view<CheckBox>(R.id.chkboxremarkdlg).isChecked = true
        dialog.view<Button>(R.id.btnsavealert).performClick()
        assertFalse(dialog.isShowing)
        // Save writes all four settings and closes the dialog.
        assertEquals(4, prefs.getInt(Config.SPIN_POS_PREFERENCE, 0))
        assertEquals(12, prefs.getInt(Config.PREF_READ_SECOND, 0))
        assertEquals("0044", prefs.getString(Config.PREFICS_CODE_PREFERENCE, ""))
        assertEquals("5", prefs.getString(Config.PREF_AUTO_SECOND, ""))
        assertTrue(prefs.getBoolean(Config.PREFS_REMARKDIALOG, false))
    }

    @Test
    fun settingsSaveAListedPrefixAndRefuseBlankOrOutOfRangeReadSeconds() {
        loggedIn("asha", readSeconds = 7)
        val activity = main()
        var dialog = settings(activity)
        dialog.view<EditText>(R.id.edtreadsectimer).setText("")
        dialog.view<Button>(R.id.btnsavealert).performClick()
        // A blank read-seconds value sets an error, leaves the dialog open and keeps the saved 7.
        assertEquals("Invalid Seconds.", dialog.view<EditText>(R.id.edtreadsectimer).error.toString())
        assertTrue(dialog.isShowing)
        assertEquals(7, prefs.getInt(Config.PREF_READ_SECOND, 0))
        // The error is cleared so the next assertion sees a fresh one.
        dialog.view<EditText>(R.id.edtreadsectimer).error = null
        // Eleven digits do not fit an Int, so this value is refused the same way.
        dialog.view<EditText>(R.id.edtreadsectimer).setText("99999999999")
        dialog.view<Button>(R.id.btnsavealert).performClick()
        assertEquals("Invalid Seconds.", dialog.view<EditText>(R.id.edtreadsectimer).error.toString())
        assertEquals(7, prefs.getInt(Config.PREF_READ_SECOND, 0))
        // The call log button leaves the dialog open; Cancel closes it.
        dialog.view<Button>(R.id.btncalllog).performClick()
        assertTrue(dialog.isShowing)
        dialog.view<Button>(R.id.btncancelalert).performClick()
        assertFalse(dialog.isShowing)
        dialog = settings(activity)
        // Listed position 2 saves the prefix 91 without using the custom field.
        dialog.view<Spinner>(R.id.spinprefics).setSelection(2)
        dialog.view<Button>(R.id.btnsavealert).performClick()
        assertEquals("91", prefs.getString(Config.PREFICS_CODE_PREFERENCE, ""))
    }

    @Test
    fun settingsOpenRecordingSettings() {
        loggedIn("asha")
        val activity = main()
        settings(activity).view<Button>(R.id.btnrecordsetting).performClick()
        // Opening recording settings also finishes MainActivity.
        assertEquals(RecordingSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutOpensWithItsImageTurningAndClosesWhenLeaving() {
        loggedIn("asha")
        // Kept as a controller so the test can pause the activity later.
        val controller = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<ImageView>(R.id.imageabt).performClick()
        val dialog = dialogWith(R.id.imagerotate)!!
        // The about image runs an AnimationSet while the dialog shows.
        assertTrue(dialog.view<ImageView>(R.id.imagerotate).animation is AnimationSet)
        // Pausing the activity dismisses the about dialog.
        controller.pause()
        assertFalse(dialog.isShowing)
    }
}

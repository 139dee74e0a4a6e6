/*
 * Robolectric tests of MainActivity's auto-dial loop. Start opens a CrmStub session and loads
 * leads, a read timer counts down, and then the activity starts an ACTION_CALL intent. After a
 * call, the saved prefs and a call-log row lead to a remark, then to a next-call timer that loads
 * the next lead. Time is moved with advance on the main looper, and background requests are
 * awaited with waitFor.
 */
package com.mellatix.crmapiautodialer

import android.content.Intent
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The auto-dial loop of MainActivity against the CRM stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityLoopTest : CrmTestSupport() {


    /** Start, then wait until the lead list is loaded (the read timer then runs). */
    private fun start(activity: MainActivity) {
        activity.button(R.id.buttoncallstart).performClick()
        // Rows in the list adapter show that the lead request has finished.
        waitFor("leads") { activity.findViewById<ListView>(R.id.listView1).adapter?.count ?: 0 > 0 }
    }

    /**
     * Pops the next started intent, so a second call returns the one after it. Null means nothing
     * was dialled.
     */
    private fun dialled(activity: MainActivity): String? {
        val next = shadowOf(activity).nextStartedActivity ?: return null
        assertEquals(Intent.ACTION_CALL, next.action)
        return next.data.toString()
    }

    @Test
    fun startUpShowsReadTimerFetchesListsAndCount() {
        loggedIn("asha", readSeconds = 3725)
        val activity = main()
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, shown as 01:02:05 before any request
        // runs.
        assertEquals("01:02:05", activity.findViewById<TextView>(R.id.txtdetsec).text.toString())
        waitFor("lists and count") {
            // Each list has a prompt followed by three entries from the stub, and the count is the
            // user's two queued leads.
            Config.listChangeStatus.size == 4 && Config.listLeadProcessState.size == 4 &&
                activity.findViewById<TextView>(R.id.txtAutodialCount).text.toString() == "Total Autodial Count : 2"
        }
        assertEquals(listOf("Select Process State", "Interested", "Call back later", "Not interested"), Config.listChangeStatus)
        assertEquals("Hot", Config.listLeadProcessState[1])
    }

    @Test
    fun startOpensASessionListsLeadsAndDialsTheFirstAfterTheReadSeconds() {
        loggedIn("asha", readSeconds = 3)
        // The saved prefix goes in front of the number, giving tel:+919876543210.
        prefs.edit().putString(Config.PREFICS_CODE_PREFERENCE, "+91").commit()
        val activity = main()
        start(activity)
        // The stub's new session id is saved, and the stub marks that session open.
        assertEquals("1001", prefs.getString(Config.PREF_RESPONSEID, ""))
        assertEquals(true, crm.sessions[1001])
        assertEquals(2, activity.findViewById<ListView>(R.id.listView1).adapter.count)
        assertEquals("101", prefs.getString(Config.PREF_LEADID, ""))
        // With 3 read seconds nothing is dialled after 2 seconds, and the first lead is dialled by
        // 4.
        advance(2)
        assertNull(dialled(activity))
        advance(2)
        assertEquals("tel:+919876543210", dialled(activity))
    }

    @Test
    fun startWithNoLeadQueuedOffersToQueueAgain() {
        loggedIn("asha")
        // Setting queuedAt to 0 leaves the user with no queued lead.
        crm.leads.forEach { it.queuedAt = 0 }
        val activity = main()
        activity.button(R.id.buttoncallstart).performClick()
        waitForToast("There is no any Leads to Call.")
        val dialog = dialogWith(R.id.spin_eteratestatus)!!
        // Position 7 queues all four leads, as the toast reports.
        dialog.view<Spinner>(R.id.spin_eteratestatus).setSelection(7) // ALLMY
        dialog.view<Button>(R.id.btneterate).performClick()
        waitForToast("4 leads added to auto dial")
        assertEquals(4, crm.queue("asha").size)
    }

    @Test
    fun addReadSecondsEndsTheReadTimerThatMuchLater() {
        loggedIn("asha", readSeconds = 3)
        val activity = main()
        start(activity)
        advance(2)
        // Adding read seconds at the 2-second mark pushes the dial past 4 seconds; it happens by
        // 7.
        activity.button(R.id.buttonadddetsec).performClick()
        advance(2)
        assertNull(dialled(activity))
        advance(3)
        // No prefix pref is saved, so the number is dialled as stored.
        assertEquals("tel:9876543210", dialled(activity))
    }

    @Test
    fun stopClosesTheSessionAndZeroesTheTimer() {
        loggedIn("asha", readSeconds = 3)
        val activity = main()
        start(activity)
        activity.button(R.id.buttoncallend).performClick()
        // Stop closes the session in the background and zeroes the display at once.
        waitFor("session closed") { crm.sessions[1001] == false }
        assertEquals("00:00:00", activity.findViewById<TextView>(R.id.txtdetsec).text.toString())
        // Five seconds passes the 3-second read time, yet nothing is dialled.
        advance(5)
        assertNull(dialled(activity))
    }

    @Test
    fun exitClosesTheSessionAndOpensLogin() {
        loggedIn("asha", readSeconds = 3)
        val activity = main()
        start(activity)
        activity.button(R.id.buttonexit).performClick()
        waitFor("session closed") { crm.sessions[1001] == false }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The login intent carries the EXIT extra.
        assertTrue(next.getBooleanExtra("EXIT", false))
    }

    @Test
    fun callReceiverFollowsTheCallState() {
        // advance(0) lets the receiver's work finish before each check.
        fun send(intent: Intent) { context.sendBroadcast(intent); advance(0) }
        send(Intent("android.intent.action.NEW_OUTGOING_CALL").putExtra(Intent.EXTRA_PHONE_NUMBER, "9876543210"))
        assertEquals("9876543210", prefs.getString(Config.PREF_OUTGOING, ""))
        val state = { s: String -> Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, s) }
        send(state(TelephonyManager.EXTRA_STATE_OFFHOOK))
        // Going off-hook leaves PREF_KEY empty; only the return to idle sets it to CALL.
        assertEquals("", prefs.getString(Config.PREF_KEY, "x"))
        send(state(TelephonyManager.EXTRA_STATE_IDLE))
        assertEquals("CALL", prefs.getString(Config.PREF_KEY, ""))
        // A new outgoing call blanks the key again.
        send(Intent("android.intent.action.NEW_OUTGOING_CALL").putExtra(Intent.EXTRA_PHONE_NUMBER, "9812345678"))
        assertEquals("", prefs.getString(Config.PREF_KEY, "x"))
    }

    @Test
    fun afterAMissedCallTheDetailsShowAndTheFailRemarkOpens() {
        val activity = backFromCall(0)
        waitFor("fail remark") { dialogWith(R.id.spin_Fail_remark) != null }
        val shown = activity.findViewById<TextView>(R.id.call).text.toString()
        // The details text holds the saved number and the call-log duration, and the same text is
        // stored in PREF_LASTCALLDET.
        assertTrue(shown, shown.contains("Phone Number:- 9876543210") && shown.contains("Call duration in sec:- 0"))
        assertEquals(shown, prefs.getString(Config.PREF_LASTCALLDET, ""))
    }

    @Test
    fun afterAnsweredCallTheSuccessRemarkOpens() {
        backFromCall(42)
        // A 42-second call shows only the success remark.
        waitFor("success remark") { dialogWith(R.id.spin_succes_remark) != null }
        assertNull(dialogWith(R.id.spin_Fail_remark))
    }

    /** A fail remark sent, the next-call timer shows (PREF_AUTO_SECOND = 4). */
    private fun nextCallTimer(): Pair<MainActivity, android.app.Dialog> {
        val activity = backFromCall(0)
        waitFor("fail remark") { dialogWith(R.id.spin_Fail_remark) != null }
        dialogWith(R.id.spin_Fail_remark)!!.view<Button>(R.id.btnyesresp).performClick()
        waitFor("next-call timer") { dialogWith(R.id.btnskiptimer) != null }
        return activity to dialogWith(R.id.btnskiptimer)!!
    }

    @Test
    fun nextCallTimerDialsTheNextLeadWithNoTap() {
        val (activity, timer) = nextCallTimer()
        advance(1)
        // Minutes show 00 because 4 seconds is under a minute.
        assertEquals("00", timer.view<Button>(R.id.btnminutes).text.toString())
        // After 5 seconds in all, the 4-second timer has ended and lead 102 is loaded; its
        // 3-second read timer then dials that lead's number.
        advance(4)
        waitFor("next lead") { prefs.getString(Config.PREF_LEADID, "") == "102" }
        advance(4)
        assertEquals("tel:9812345678", dialled(activity))
    }

    @Test
    fun skipDialsTheNextLeadAtOnceAndAddSecondsAddsTen() {
        val (activity, timer) = nextCallTimer()
        // Add seconds makes 4 + 10 = 14. After about a second the display reads 11 to 13, which
        // allows for tick timing.
        timer.view<Button>(R.id.btnaddseconds).performClick()
        advance(1)
        assertTrue(timer.view<Button>(R.id.btnseconds).text.toString().toInt() in 11..13)
        // Skip loads lead 102 at once instead of waiting out the timer.
        timer.view<Button>(R.id.btnskiptimer).performClick()
        waitFor("next lead") { prefs.getString(Config.PREF_LEADID, "") == "102" }
        advance(4)
        assertEquals("tel:9812345678", dialled(activity))
    }

    @Test
    fun timerStopSendsTheLogAndStaysAndStopAndExitOpensLogin() {
        // backFromCall opens no session, so one is saved and marked open for the stop to close.
        prefs.edit().putString(Config.PREF_RESPONSEID, "1001").commit()
        crm.sessions[1001] = true
        val (activity, timer) = nextCallTimer()
        // Stop closes the session but stays on the activity: ten seconds later nothing has been
        // started, not even a call.
        timer.view<Button>(R.id.btnstoptimer).performClick()
        waitFor("session closed") { crm.sessions[1001] == false }
        advance(10)
        assertNull(shadowOf(activity).nextStartedActivity)
        val (again, timer2) = nextCallTimer()
        // Stop and exit opens login straight away, with no wait.
        timer2.view<Button>(R.id.btnstophandler).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}

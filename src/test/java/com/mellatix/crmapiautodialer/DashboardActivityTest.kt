/*
 * Robolectric tests of DashboardActivity. Each test builds the activity with an AutodialCount
 * extra, then checks which views the count shows or hides and which activity a button starts. The
 * queue test logs in first and polls with waitFor, because the Next request runs on a background
 * thread and only then lands in CrmStub's queue.
 */
package com.mellatix.crmapiautodialer

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest : CrmTestSupport() {

    /**
     * Builds a fully set-up activity whose launching intent carries the count under the same key
     * the login test reads.
     */
    private fun dashboard(count: Int) = Robolectric.buildActivity(DashboardActivity::class.java,
        Intent(context, DashboardActivity::class.java).putExtra("AutodialCount", count)).setup().get()

    @Test
    fun countShowsWithContinueWhichOpensMainActivity() {
        val activity = dashboard(2)
        assertEquals("Total Autodial Count : 2", activity.findViewById<TextView>(R.id.txtAutodialCount).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txtNoCount).visibility)
        activity.findViewById<Button>(R.id.btnContinue).performClick()
        // nextStartedActivity pops the recorded intent, so it can be read only once.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun zeroCountHidesContinue() {
        val activity = dashboard(0)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnContinue).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txtNoCount).visibility)
    }

    @Test
    fun nextQueuesLeadsByTheChosenModeThenOpensMainActivity() {
        loggedIn("asha")
        val activity = dashboard(0)
        activity.findViewById<Spinner>(R.id.spin_mode).setSelection(7) // ALLMY
        activity.findViewById<Button>(R.id.btnNext).performClick()
        // peek leaves the intent in place, so the assertion below can still pop it.
        waitFor("main activity") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Position 7 queues every one of the user's leads, so the stub's queue holds ids 101 to
        // 104 in order.
        assertEquals(listOf("101", "102", "103", "104"), crm.queue("asha").map { it.get("leaadId") })
    }
}

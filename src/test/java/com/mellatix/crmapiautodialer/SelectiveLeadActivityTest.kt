package com.mellatix.crmapiautodialer

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SelectiveLeadActivityTest : CrmTestSupport() {

    private fun selective(): SelectiveLeadActivity {
        loggedIn("asha")
        val activity = Robolectric.buildActivity(SelectiveLeadActivity::class.java).setup().get()
        waitFor("counts and buttons") { Config.datelist.size == 3 && activity.statusRows().adapter?.count == 4 }
        return activity
    }

    private fun SelectiveLeadActivity.statusRows() = findViewById<ListView>(R.id.lvleadstatus)
    private fun SelectiveLeadActivity.count() = findViewById<EditText>(R.id.edtleadcount).text.toString()
    private fun ListView.click(position: Int) = performItemClick(adapter.getView(position, null, this), position, position.toLong())

    @Test
    fun startShowsTodaysCountAndTheDateChoosesTheCount() {
        val activity = selective()
        assertEquals(LocalDate.now().toString(), activity.edtdate.text.toString())
        assertEquals("2", activity.count())
        activity.edtdate.setText("2026-12-01")
        assertEquals("1", activity.count())
        activity.edtdate.setText("2030-01-01")
        assertEquals("0", activity.count())
        activity.edtdate.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2026, 11, 2)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        advance(0)
        assertEquals("2026-12-02", activity.edtdate.text.toString())
        assertEquals("1", activity.count())
    }

    @Test
    fun lookupListsTheDaysAndATapFillsDateAndCount() {
        val activity = selective()
        activity.findViewById<Button>(R.id.btnlookup).performClick()
        val list = dialogWith(R.id.listviewdatelookup)!!.view<ListView>(R.id.listviewdatelookup)
        assertEquals(3, list.adapter.count)
        list.click(0)
        assertEquals("2026-12-01", activity.edtdate.text.toString())
        assertEquals("1", activity.count())
    }

    @Test
    fun aStatusRowQueuesThatDaysLeadsOfItsModeOrSaysThereAreNone() {
        val activity = selective()
        activity.edtdate.setText("2026-12-01")
        activity.statusRows().click(3) // Cold leads
        waitForToast("1 leads added to auto dial")
        assertEquals(listOf("101", "102", "103"), crm.queue("asha").map { it.get("leaadId") })
        activity.edtdate.setText("2030-01-01")
        activity.statusRows().click(0)
        waitForToast("We do not have any leads on date:2030-01-01.")
    }

    @Test
    fun addAllAndRemoveAllChangeTheQueue() {
        val activity = selective()
        activity.findViewById<Button>(R.id.btnaddall).performClick()
        waitForToast("2 leads added to auto dial")
        assertEquals(4, crm.queue("asha").size)
        activity.findViewById<Button>(R.id.btnremoveall).performClick()
        waitForToast("4 leads removed from auto dial")
        assertEquals(0, crm.queue("asha").size)
    }

    @Test
    fun nextOpensTheDialerAndBackOpensLogin() {
        val activity = selective()
        activity.findViewById<Button>(R.id.btnnext).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

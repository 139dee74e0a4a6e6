/*
 * Robolectric tests of LoginActivity against a CrmStub server on a local port. The login helper
 * fills the host, user and password fields, sets the remember box and clicks Login. The result
 * comes back from a background request, so each test then waits for the next started activity or
 * for a toast. Assertions cover the saved API key and caller id, the dashboard's count extra, and
 * what reaches System.out.
 */
package com.mellatix.crmapiautodialer

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : CrmTestSupport() {

    /**
     * Returns at once while the request is still in flight, so callers must wait before asserting.
     */
    private fun login(user: String, password: String, remember: Boolean = false): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<CheckBox>(R.id.chkbxSave).isChecked = remember
        activity.findViewById<EditText>(R.id.txtUrl).setText(host)
        activity.findViewById<EditText>(R.id.txtUserId).setText(user)
        activity.findViewById<EditText>(R.id.txtPassword).setText(password)
        activity.findViewById<Button>(R.id.btnLoginOK).performClick()
        return activity
    }

    @Test
    fun opensWithItsFieldsAndDefaultHost() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With no saved host, the URL field starts with the default host.
        assertEquals("crm-api.example", activity.findViewById<EditText>(R.id.txtUrl).text.toString())
        assertEquals("", activity.findViewById<EditText>(R.id.txtUserId).text.toString())
        assertEquals("Login", activity.findViewById<Button>(R.id.btnLoginOK).text.toString())
    }

    @Test
    fun loginSucceedsForKnownUserAndOpensDashboardWithCount() {
        val activity = login("asha", "asha123")
        waitFor("dashboard") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        // The count, and the key and id below, come from the stub's data for this user.
        assertEquals(2, next.getIntExtra("AutodialCount", -1))
        assertEquals("key-asha-7", prefs.getString(Config.PREF_APIKEY, ""))
        assertEquals("7", prefs.getString(Config.PREF_TELLYID, ""))
    }

    @Test
    fun loginFailsForWrongPassword() {
        val activity = login("asha", "wrong")
        waitForToast("Login Fail.")
        // A failed login starts nothing, so no intent is recorded.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun loginLogsNeitherPasswordNorApiKeyAndKeepsThePasswordOnlyWhenRemembered() {
        // Captures console output during the login. The finally block restores System.out even if
        // waitFor times out, so later tests still print.
        val out = java.io.ByteArrayOutputStream()
        val console = System.out
        System.setOut(java.io.PrintStream(out, true))
        try {
            val activity = login("asha", "asha123")
            waitFor("dashboard") { shadowOf(activity).peekNextStartedActivity() != null }
        } finally {
            System.setOut(console)
        }
        assertFalse(out.toString().contains("asha123"))
        assertFalse(out.toString().contains("key-asha-7"))
        // Without the remember box, the password pref is left empty.
        assertEquals("", prefs.getString(Config.PREF_PASSWORD, ""))
        val remembered = login("asha", "asha123", remember = true)
        waitFor("dashboard") { shadowOf(remembered).peekNextStartedActivity() != null }
        // A fresh activity reads the saved prefs, so its password field shows the remembered
        // value.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("asha123", again.findViewById<EditText>(R.id.txtPassword).text.toString())
    }
}

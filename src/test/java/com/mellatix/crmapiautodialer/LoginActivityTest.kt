package com.mellatix.crmapiautodialer

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : CrmTestSupport() {

    private fun login(user: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.txtUrl).setText(host)
        activity.findViewById<EditText>(R.id.txtUserId).setText(user)
        activity.findViewById<EditText>(R.id.txtPassword).setText(password)
        activity.findViewById<Button>(R.id.btnLoginOK).performClick()
        return activity
    }

    @Test
    fun opensWithItsFieldsAndDefaultHost() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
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
        assertEquals(2, next.getIntExtra("AutodialCount", -1))
        assertEquals("key-asha-7", prefs.getString(Config.PREF_APIKEY, ""))
        assertEquals("7", prefs.getString(Config.PREF_TELLYID, ""))
    }

    @Test
    fun loginFailsForWrongPassword() {
        val activity = login("asha", "wrong")
        waitForToast("Login Fail.")
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}

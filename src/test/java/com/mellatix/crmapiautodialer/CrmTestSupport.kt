package com.mellatix.crmapiautodialer

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.CallLog
import crm.CrmStub
import java.nio.file.Path
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the CRM stand-in on a free port for each test and helps drive the app's async work. */
abstract class CrmTestSupport {
    lateinit var crm: CrmStub
    lateinit var host: String
    val context: android.app.Application get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)

    @Before
    fun startCrm() {
        Config.listChangeStatus.clear()
        Config.listLeadProcessState.clear()
        Config.buttonlist.clear()
        Config.datelist.clear()
        FakeCallLog.rows.clear()
        crm = CrmStub(Path.of("stubs/crm/crm-data.txt"))
        host = "127.0.0.1:" + crm.start(0)
    }

    /** A request still in flight at the end would post its result into the next test: let it land here. */
    @After
    fun stopCrm() {
        waitFor("requests in flight") { (AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor).activeCount == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        crm.stop()
    }

    /** Saves what a successful login through LoginActivity saves. */
    fun loggedIn(user: String, readSeconds: Int = 3) {
        val u = crm.user(user)
        prefs.edit().putString(Config.PREF_USER_NAME, u.name).putString(Config.PREF_PASSWORD, u.password)
            .putString(Config.PREF_HOSTURL, host).putString(Config.PREF_APIKEY, u.apiKey)
            .putString(Config.PREF_TELLYID, u.id).putInt(Config.PREF_READ_SECOND, readSeconds).commit()
    }

    /** Runs the main looper until the condition holds: background requests finish on real threads. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast()?.toString()?.contains(text) == true }

    fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun MainActivity.button(id: Int): android.widget.Button = findViewById(id)

    /** Back from a call: key CALL and the number saved, as CallReceiver leaves them. */
    fun backFromCall(duration: Long, date: Long = System.currentTimeMillis()): MainActivity {
        loggedIn("asha", readSeconds = 3)
        prefs.edit().putString(Config.PREF_KEY, "CALL").putString(Config.PREF_OUTGOING, "9876543210")
            .putString(Config.PREF_LEADID, "101").putString(Config.PREF_AUTO_SECOND, "4").commit()
        addCall("9876543210", duration, date)
        return main()
    }

    fun addCall(number: String, durationSec: Long, date: Long = System.currentTimeMillis()) {
        FakeCallLog.rows.add(arrayOf(number, date, durationSec, CallLog.Calls.OUTGOING_TYPE))
        Robolectric.setupContentProvider(FakeCallLog::class.java, CallLog.AUTHORITY)
    }
}

/** The phone's call log, which belongs to the device: a provider that serves the rows a test adds. */
class FakeCallLog : ContentProvider() {
    companion object {
        val rows = mutableListOf<Array<Any>>()
        val columns = arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cols = projection ?: columns
        val cursor = MatrixCursor(cols)
        val sorted = rows.sortedByDescending { it[1] as Long }
        for (row in if (sort?.contains("LIMIT 1") == true) sorted.take(1) else sorted) {
            cursor.addRow(cols.map { row[columns.indexOf(it)] })
        }
        return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** The shown dialog that holds the view with this id (progress dialogs come and go around it). */
fun dialogWith(id: Int): android.app.Dialog? =
    org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<android.view.View>(id) != null }

fun <T : android.view.View> android.app.Dialog.view(id: Int): T = findViewById(id)

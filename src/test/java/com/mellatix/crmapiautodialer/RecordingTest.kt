package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog

/** Recording settings and the upload of a call's recording, against the CRM stand-in. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest : CrmTestSupport() {
    private val authority = "com.android.externalstorage.documents"
    private val tree = DocumentsContract.buildTreeDocumentUri(authority, "primary:MIUI/sound_recorder/call_rec")

    @Before
    fun phoneStorage() {
        FakeDocuments.root = Files.createTempDirectory("storage").toFile()
        File(FakeDocuments.root, "MIUI/sound_recorder/call_rec").mkdirs()
        Robolectric.setupContentProvider(FakeDocuments::class.java, authority)
        ShadowEnvironment.addExternalDir("storage")
        allFilesAccess(android.app.AppOpsManager.MODE_DEFAULT)
        ShadowLog.stream = System.out
    }

    /** The device's all-files-access switch for this app. */
    private fun allFilesAccess(mode: Int) = shadowOf(context.getSystemService(android.app.AppOpsManager::class.java))
        .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), context.packageName, mode)

    private fun recording(name: String, modified: Long, bytes: ByteArray = name.toByteArray()) =
        File(FakeDocuments.root, "MIUI/sound_recorder/call_rec/$name").apply { writeBytes(bytes); setLastModified(modified) }

    private fun pickFolder(activity: RecordingSettingsActivity) {
        activity.findViewById<Button>(R.id.btnChooseFolder).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(tree))
    }

    @Test
    fun settingsScreenGrantsPicksAndTestsTheFolder() {
        val controller = Robolectric.buildActivity(RecordingSettingsActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(activity.findViewById<TextView>(R.id.tvStatus).text.startsWith("✗ All files access NOT granted"))
        activity.findViewById<Button>(R.id.btnGrantAccess).performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        activity.findViewById<Button>(R.id.btnTestSaf).performClick()
        waitForToast("Pick a folder first.")

        pickFolder(activity)
        assertEquals("Internal storage/MIUI/sound_recorder/call_rec", activity.findViewById<TextView>(R.id.tvSelectedPath).text.toString())
        assertEquals(tree, RecordingFolderManager.getSavedTreeUri(context))
        recording("call_9876543210.m4a", 1000)
        recording("notes.txt", 1000)
        activity.findViewById<Button>(R.id.btnTestSaf).performClick()
        val text = shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).view.let { (it as android.widget.ScrollView).getChildAt(0) as TextView }.text
        assertTrue(text.toString(), text.startsWith("Raw items: 2  |  Audio: 1") && text.contains("call_9876543210.m4a"))

        allFilesAccess(android.app.AppOpsManager.MODE_ALLOWED)
        activity.findViewById<Button>(R.id.btnGrantAccess).performClick()
        waitForToast("Already granted.")
        controller.pause().resume()
        assertEquals("✓ All files access granted.", activity.findViewById<TextView>(R.id.tvStatus).text.toString())
        activity.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    /** Back from a call to lead 101 that lasted [duration] s, with these recordings (name to ms after its end); returns its start. */
    private fun callWithRecordings(duration: Long, vararg files: Pair<String, Long>): Long {
        RecordingFolderManager.onFolderPicked(context, RecordingFolderManager.REQ_PICK_FOLDER, Activity.RESULT_OK, Intent().setData(tree))
        val start = System.currentTimeMillis() - 120_000
        files.forEach { (name, offset) -> recording(name, start + duration * 1000 + offset, "audio of $name".toByteArray()) }
        prefs.edit().putBoolean(Config.PREFS_REMARKDIALOG, false).commit()
        backFromCall(duration, start)
        return start
    }

    @Test
    fun afterACallTheRecordingWithTheNumberIsUploadedWithTheLead() {
        callWithRecordings(42, "rec_5551234567.m4a" to 1_000L, "call_+91 98765-43210.m4a" to 30_000L)
        waitFor("upload") { crm.lead("101").recordings.isNotEmpty() }
        val (name, bytes) = crm.lead("101").recordings.entries.single()
        assertEquals("call_+91 98765-43210.m4a", name)
        assertArrayEquals("audio of $name".toByteArray(), bytes)
        waitFor("callback log") { ShadowLog.getLogsForTag("Rec").any { it.msg.startsWith("uploaded: https://") } }
    }

    @Test
    fun aRecordingThatAppearsAfterTheDialerMovedOnIsFiledUnderTheLeadCalled() {
        val start = callWithRecordings(42)
        waitFor("first lookup") { ShadowLog.getLogsForTag("Rec").any { it.msg.startsWith("not found yet") } }
        waitFor("next-call timer") { dialogWith(R.id.btnskiptimer) != null }
        advance(5)
        waitFor("next lead") { prefs.getString(Config.PREF_LEADID, "") == "102" }
        recording("call_9876543210.m4a", start + 43_000, "audio".toByteArray())
        waitFor("upload", 25_000) { crm.lead("101").recordings.isNotEmpty() }
        assertEquals(setOf("call_9876543210.m4a"), crm.lead("101").recordings.keys)
        assertTrue(crm.lead("102").recordings.isEmpty())
        waitFor("callback log") { ShadowLog.getLogsForTag("Rec").any { it.msg.startsWith("uploaded: https://") } }
    }

    @Test
    fun withoutNumberInTheNamesTheClosestInTimeIsUploaded() {
        callWithRecordings(42, "rec_a.m4a" to 20_000L, "rec_b.mp3" to -2_000L, "rec_c.txt" to 0L, "rec_d.m4a" to 90_000L)
        waitFor("upload") { crm.lead("101").recordings.isNotEmpty() }
        assertEquals(setOf("rec_b.mp3"), crm.lead("101").recordings.keys)
    }

    @Test
    fun aMissedCallUploadsNothing() {
        callWithRecordings(0, "call_9876543210.m4a" to 0L)
        waitFor("remark sent") { crm.lead("101").remarks.isNotEmpty() }
        Thread.sleep(500)
        assertTrue(crm.lead("101").recordings.isEmpty())
    }
}

/** The phone's documents provider, which belongs to the device: serves files under a test folder. */
class FakeDocuments : ContentProvider() {
    companion object {
        lateinit var root: File
    }

    private fun file(docId: String) = File(root, docId.substringAfter(':'))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cols = projection!!
        val cursor = MatrixCursor(cols)
        val dir = file(DocumentsContract.getDocumentId(uri))
        for (f in dir.listFiles()!!.sortedBy { it.name }) {
            val values = mapOf(
                Document.COLUMN_DOCUMENT_ID to DocumentsContract.getDocumentId(uri) + "/" + f.name,
                Document.COLUMN_DISPLAY_NAME to f.name, Document.COLUMN_LAST_MODIFIED to f.lastModified(),
                Document.COLUMN_SIZE to f.length(),
                Document.COLUMN_MIME_TYPE to if (f.isDirectory) Document.MIME_TYPE_DIR else "audio/mp4")
            cursor.addRow(cols.map { values[it] })
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/*
 * A setup screen that lets the user grant Android 11+ all-files access, pick a recordings folder
 * through the Storage Access Framework, and check what the app can actually read from it. onCreate
 * binds three buttons: one to the permission request, one to RecordingFolderManager's folder
 * picker and one to the SAF test. The picker's result comes back in onActivityResult, which passes
 * it to RecordingFolderManager and refreshes the path label. onResume checks the permission again
 * each time the screen returns, so a grant made in system settings shows up. The diagnostics build
 * text reports from shared helpers that match audio extensions, format sizes and show a scrolling
 * dialog, and Back goes to MainActivity.
 */
package com.mellatix.crmapiautodialer

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

/**
 * Recording setup screen.
 *
 * Shows status for:
 *   1. "All files access" (MANAGE_EXTERNAL_STORAGE on Android 11+)
 *   2. SAF folder pick
 *   3. A scan test so you can confirm recordings are being read.
 */
class RecordingSettingsActivity : Activity() {

    /**
     * Bound in onCreate before any refresh runs, so the refresh methods can assume both labels
     * exist.
     */
    private lateinit var tvStatus: TextView
    private lateinit var tvSelectedPath: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recording_settings)

        tvStatus = findViewById(R.id.tvStatus)
        tvSelectedPath = findViewById(R.id.tvSelectedPath)

        val btnGrant: Button = findViewById(R.id.btnGrantAccess)
        val btnPick: Button = findViewById(R.id.btnChooseFolder)
        val btnTest: Button = findViewById(R.id.btnTestSaf)

        btnGrant.setOnClickListener { requestAllFilesAccess() }
        btnPick.setOnClickListener { RecordingFolderManager.pickFolder(this) }
        btnTest.setOnClickListener { testSafFolder() }

        // The saved folder only changes through onActivityResult, which refreshes this label
        // itself, so it is set once here rather than in onResume.
        refreshSelectedPath()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including coming back from the system settings
        // screen opened by requestAllFilesAccess, so the label shows the current grant.
        refreshStatus()
    }

    private fun refreshStatus() {
        if (hasAllFilesAccess()) {
            tvStatus.text = "✓ All files access granted."
        } else {
            tvStatus.text = "✗ All files access NOT granted. Tap \"Grant Access\"."
        }
    }

    // ------------------------------------------------------------------
    // Permission request (Android 11+)
    // ------------------------------------------------------------------
    private fun requestAllFilesAccess() {
        // Below Android 11 there is no all-files permission to ask for, which matches
        // hasAllFilesAccess returning true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    // Opens the per-app toggle by addressing this package with a "package:" URI.
                    val intent = Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:$packageName"),
                    )
                    startActivity(intent)
                } catch (e: Exception) {
                    // If the per-app screen cannot be started, this falls back to the general list
                    // of apps with all-files access, where the user has to find this app.
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    startActivity(intent)
                }
            } else {
                Toast.makeText(this, "Already granted.", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Not needed on this Android version.", Toast.LENGTH_SHORT).show()
        }
    }

    // ------------------------------------------------------------------
    // Diagnostic: scan a list of known call recording folders.
    // ------------------------------------------------------------------
    private fun testFileFolders() {
        // java.io.File listing of shared folders needs the all-files grant on Android 11+, so the
        // scan stops here without it.
        if (!hasAllFilesAccess()) {
            Toast.makeText(this, "Grant All files access first.", Toast.LENGTH_SHORT).show()
            return
        }

        // Paths are relative to external storage root; the first equals CALL_REC_PATH, and the
        // broad parents at the end are listed only one level deep, so files in their subfolders
        // appear only under the more specific entries.
        val candidates = arrayOf(
            "MIUI/sound_recorder/call_rec",
            "MIUI/sound_recorder/call",
            "Recordings/call_rec",
            "Recordings/Call",
            "Recordings/Call Recordings",
            "Sounds/CallRecord",
            "Sounds/Recordings/Call Recordings",
            "Record/Call",
            "PhoneRecord",
            "Call",
            "Music/Recordings/Call Recordings",
            "MIUI/sound_recorder",
            "Recordings",
        )

        val root = Environment.getExternalStorageDirectory()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val sb = StringBuilder()

        // Counts audio files, not folders, summed over every candidate that exists.
        var totalAudio = 0
        for (rel in candidates) {
            val dir = File(root, rel)
            if (!dir.exists() || !dir.isDirectory()) {
                sb.append("✗ ").append(rel).append("  (not found)\n\n")
                continue
            }

            // listFiles returns null when the directory cannot be read, which is then reported as
            // "no audio files" rather than as an error.
            val files = dir.listFiles()
            val audios = ArrayList<String>()
            if (files != null) {
                for (f in files) {
                    if (!f.isFile()) continue
                    val n = f.getName()
                    if (isAudio(n)) {
                        audios.add(
                            "      🎵 " + f.getName() +
                                "  (" + humanSize(f.length()) + ", " +
                                sdf.format(Date(f.lastModified())) + ")\n"
                        )
                        totalAudio++
                        Log.d(
                            "Rec",
                            "FILE FOUND in " + rel + ": " + f.getName() + " size=" + f.length() +
                                " mod=" + f.lastModified()
                        )
                    }
                }
            }

            if (!audios.isEmpty()) {
                sb.append("✓✓ ").append(rel).append("  → ").append(audios.size).append(" audio file(s)\n")
                for (a in audios) {
                    sb.append(a)
                }
                sb.append("\n")
            } else {
                sb.append("○ ").append(rel).append("  (no audio files)\n\n")
            }
        }

        // Concatenating the StringBuilder converts it to its text, so the summary line comes
        // before the per-folder lines.
        val summary = (if (totalAudio > 0)
            "FOUND audio in " + totalAudio + " place(s). Use the ✓✓ path.\n\n"
        else
            "No audio files in any known folder (File scan).\n\n") + sb

        showResultDialog("File scan results", summary)
    }

    /**
     * Lists the tree's children via ContentResolver, going one level
     * deeper into subdirectories.
     */
    private fun listViaContentResolver(treeUri: Uri): List<DocItem> {
        // Any exception during the query is logged and whatever was collected so far is returned,
        // so callers may get a partial or empty list.
        val result = ArrayList<DocItem>()
        val treeDocId = DocumentsContract.getTreeDocumentId(treeUri)
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, treeDocId)

        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
        )

        var cursor: Cursor? = null
        try {
            // Cursor columns are read by index, so the getString/getLong positions below must
            // follow the projection order: id, name, modified, size, mime.
            cursor = contentResolver.query(childrenUri, projection, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val item = DocItem()
                    item.docId = cursor.getString(0)
                    item.name = cursor.getString(1)
                    item.lastModified = cursor.getLong(2)
                    item.size = cursor.getLong(3)
                    item.mime = cursor.getString(4)
                    // Child URIs are built against the original tree so they stay under the tree
                    // grant.
                    item.uri = DocumentsContract.buildDocumentUriUsingTree(
                        treeUri, item.docId
                    )
                    result.add(item)

                    // Only directories found at the top level are expanded; directories inside
                    // them are added as items but not opened, so the listing is at most two levels
                    // deep.
                    if (DocumentsContract.Document.MIME_TYPE_DIR == item.mime) {
                        // List one level deeper for this sub-dir.
                        val subChildrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                            treeUri, item.docId
                        )
                        // A null sub-cursor is skipped, and the finally block closes it even if
                        // reading a row throws.
                        val subCur = contentResolver.query(subChildrenUri, projection, null, null, null)
                        try {
                            if (subCur != null) {
                                while (subCur.moveToNext()) {
                                    val sub = DocItem()
                                    sub.docId = subCur.getString(0)
                                    sub.name = subCur.getString(1)
                                    sub.lastModified = subCur.getLong(2)
                                    sub.size = subCur.getLong(3)
                                    sub.mime = subCur.getString(4)
                                    sub.uri = DocumentsContract.buildDocumentUriUsingTree(
                                        treeUri, sub.docId
                                    )
                                    result.add(sub)
                                }
                            }
                        } finally {
                            subCur?.close()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Rec", "listViaContentResolver failed", e)
        } finally {
            cursor?.close()
        }

        return result
    }

    /**
     * Plain holder for one document row; fields stay null or 0 until filled from a cursor.
     */
    class DocItem {
        var docId: String? = null
        var name: String? = null
        var mime: String? = null
        var lastModified: Long = 0
        var size: Long = 0
        var uri: Uri? = null
    }

    /**
     * Test the SAF-picked folder for audio files. RAW DUMP MODE.
     */
    private fun testSafFolder() {
        // Null means no folder has been saved yet through the picker.
        val uri = RecordingFolderManager.getSavedTreeUri(this)
        Log.d("Rec", "SAF tree uri = $uri")
        
        if (uri == null) {
            Toast.makeText(this, "Pick a folder first.", Toast.LENGTH_SHORT).show()
            return
        }

        // === ContentResolver direct query ===
        val treeDocId = DocumentsContract.getTreeDocumentId(uri)
        // Lists only the direct children of the picked tree, without recursing into subfolders.
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, treeDocId)
        Log.d("Rec", "treeDocId = $treeDocId")
        Log.d("Rec", "childrenUri = $childrenUri")

        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
        )

        val sb = StringBuilder()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        var cursor: Cursor? = null
        var count = 0
        var audioCount = 0
        try {
            cursor = contentResolver.query(childrenUri, projection, null, null, null)
            Log.d("Rec", "cursor = " + (if (cursor == null) "NULL" else "count=" + cursor.count))
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Counts every child, directories included, while audioCount below counts only
                    // names with an audio extension.
                    count++
                    val n = cursor.getString(1)
                    val mod = cursor.getLong(2)
                    val size = cursor.getLong(3)
                    val mime = cursor.getString(4)
                    Log.d(
                        "Rec",
                        "RAW[$count] name=$n mime=$mime size=$size mod=$mod"
                    )
                    // Each row is shown raw with its MIME type so the user can see entries that
                    // the audio filter would drop.
                    sb.append(n).append("  [").append(mime).append("]  ")
                        .append(humanSize(size)).append(", ")
                        .append(sdf.format(Date(mod))).append("\n\n")
                    if (n != null && isAudio(n)) audioCount++
                }
            }
        } catch (e: Exception) {
            Log.e("Rec", "query failed", e)
            // The exception text is appended after any rows already read, so a failure partway
            // through still shows what was listed.
            sb.append("EXCEPTION: ").append(e.message)
        } finally {
            cursor?.close()
        }

        // The header goes in front of the body so the totals stay visible at the top of long
        // dumps.
        val header = "Raw items: $count  |  Audio: $audioCount\n\n"
        showResultDialog("ContentResolver raw result", header + sb)
    }

    private fun showResultDialog(title: String, body: String) {
        // Padding values are in pixels; selectable text lets the user copy the report out of the
        // dialog.
        val tv = TextView(this).apply {
            text = body
            setPadding(40, 28, 40, 28)
            textSize = 12f
            setTextIsSelectable(true)
        }

        // The ScrollView keeps long reports readable, since a plain message view cannot scroll
        // through many lines.
        val sv = ScrollView(this).apply {
            addView(tv)
        }

        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(sv)
            .setPositiveButton("OK", null)
            .show()
    }

    private fun isAudio(name: String): Boolean {
        // Lowercasing with Locale.US keeps the check independent of the device locale, so
        // "CALL.M4A" and "call.m4a" both match.
        val n = name.lowercase(Locale.US)
        return n.endsWith(".mp3")
            || n.endsWith(".m4a")
            || n.endsWith(".amr")
            || n.endsWith(".aac")
            || n.endsWith(".wav")
            || n.endsWith(".ogg")
            || n.endsWith(".3gp")
            || n.endsWith(".opus")
    }

    private fun humanSize(bytes: Long): String {
        // Zero or negative sizes return early because log10 of them is not finite.
        if (bytes <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB")
        // digitGroups is the power of 1024 to divide by: for 1536 bytes log10(1536)/log10(1024) ≈
        // 1.06, truncated to 1, giving "1.5 KB".
        var digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt()
        // Capped at GB, so 5 TB (digitGroups 4) is shown as "5120.0 GB".
        if (digitGroups >= units.size) digitGroups = units.size - 1
        return String.format(
            Locale.US,
            "%.1f %s",
            bytes / 1024.0.pow(digitGroups.toDouble()),
            units[digitGroups],
        )
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------
    private fun refreshSelectedPath() {
        val uri = RecordingFolderManager.getSavedTreeUri(this)
        // Shows a readable form of the tree's document id when a folder has been saved, or "None
        // selected" otherwise.
        tvSelectedPath.text = if (uri == null) "None selected" else prettyPath(uri)
    }

    private fun prettyPath(treeUri: Uri): String {
        try {
            val id = DocumentsContract.getTreeDocumentId(treeUri)
            // id looks like "primary:MIUI/sound_recorder/call_rec"
            if (id.contains(":")) {
                // For the sample id this gives "Internal storage/MIUI/sound_recorder/call_rec"; a
                // volume other than "primary" keeps its raw name.
                val parts = id.split(":").toTypedArray()
                val volume = if (parts[0] == "primary") "Internal storage" else parts[0]
                return volume + "/" + (if (parts.size > 1) parts[1] else "")
            }
            // An id without a colon is shown unchanged.
            return id
        } catch (e: Exception) {
            // Falls back to the full URI text when the URI is not a tree URI and the id cannot be
            // read.
            return treeUri.toString()
        }
    }

    companion object {
        // Default call recording folder, relative to external storage.
        const val CALL_REC_PATH: String = "MIUI/sound_recorder/call_rec"

        @JvmStatic
        fun hasAllFilesAccess(): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager()
            }
            return true
        }
    }

    // ------------------------------------------------------------------
    // FULL STORAGE SCAN — walk every folder of external storage.
    // Uses any "All files access" grant and finds audio files modified
    // in the last 24 hours regardless of folder name.
    // ------------------------------------------------------------------
    private fun scanWholeStorage(): Unit {
        // Same guard as the folder scan: java.io.File walks of shared storage need the grant.
        if (!hasAllFilesAccess()) {
            Toast.makeText(this, "Grant All files access first.", Toast.LENGTH_SHORT).show()
            return
        }

        val root = Environment.getExternalStorageDirectory()
        val nowMs = System.currentTimeMillis()
        // 24 * 60 * 60 * 1000 = 86,400,000 ms; the L suffix makes the product a Long.
        val cutoffMs = nowMs - (24 * 60 * 60 * 1000L) // last 24h

        val found = ArrayList<File>()
        // The walk starts at depth 0 on the storage root and fills found in place.
        walkAll(root, cutoffMs, found, 0)

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val sb = StringBuilder()
        // Files are reported in the order walkAll found them, which follows the listFiles order of
        // each directory.
        val it: Iterator<File> = found.iterator()
        while (it.hasNext()) {
            val f = it.next()
            sb.append("🎵 ").append(f.getAbsolutePath()).append("\n")
                .append("     ").append(humanSize(f.length())).append("  •  ")
                .append(sdf.format(Date(f.lastModified()))).append("\n\n")
            Log.d(
                "Rec",
                "WALK FOUND: " + f.getAbsolutePath() + " mod=" + f.lastModified() + " size=" + f.length()
            )
        }

        val msg = if (found.isEmpty())
            "No audio files modified in the last 24h anywhere in storage.\n\n" +
                "This means the recordings are NOT in shared storage your app can read " +
                "(they're in the dialer's private storage)."
        else
            "Recent audio files (last 24h):\n\n" + sb

        showResultDialog("Full storage scan", msg)
    }

    private fun walkAll(dir: File, cutoffMs: Long, out: MutableList<File>, depth: Int) {
        // Returns once depth passes 8, so files at most nine levels below the root are checked.
        if (depth > 8) return // depth cap for the recursive walk

        // Unreadable directories make listFiles return null, and the walk skips them silently.
        val files = dir.listFiles() ?: return
        for (f in files) {
            val name = f.getName()
            // Hidden entries, both files and folders, are skipped.
            if (name.startsWith(".")) continue

            if (f.isDirectory()) {
                // Skip Android/data and other restricted or unrelated dirs
                if (name == "Android" || name == "DCIM" || name == "Pictures"
                    || name == "WhatsApp" || name == "Download" || name.equals("data", ignoreCase = true)
                    || name.equals("obb", ignoreCase = true)
                ) {
                    continue
                }
                walkAll(f, cutoffMs, out, depth + 1)
            } else {
                // A file is kept only if it has an audio extension and its modification time is on
                // or after the cutoff.
                if (isAudio(name) && f.lastModified() >= cutoffMs) {
                    out.add(f)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The folder label and toast update only when RecordingFolderManager reports that it
        // handled this result.
        if (RecordingFolderManager.onFolderPicked(this, requestCode, resultCode, data)) {
            refreshSelectedPath()
            Toast.makeText(this, "Folder saved (SAF). Tap 'Test SAF Folder'.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        // Return to MainActivity
        val i = Intent(this, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes activities
        // above it instead of stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(i)
        // Finishing here also makes sure this screen is not left in the back stack.
        finish()
    }
}

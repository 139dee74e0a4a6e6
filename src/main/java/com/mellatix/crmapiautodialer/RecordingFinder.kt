/*
 * Picks the audio file in the saved document tree that is most likely the recording of a given
 * call. findForCall reads the tree URI from RecordingFolderManager, builds a time window around
 * the call and lists the tree root's direct children. Folders are handed to scanSubfolder, which
 * applies the same filters one level down and returns its own best candidate. Every candidate is
 * ranked by scoreOf, and the lowest score wins; on a tie the first one seen is kept because the
 * comparison is strict.
 */
package com.mellatix.crmapiautodialer

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log

/**
 * Recording finder using Storage Access Framework: scans the user-granted
 * folder for audio files modified within the call window, picks the best
 * match by phone-number digits in the filename > modified-time.
 *
 * Architecture notes:
 *  - Window: call_start - 15s .. call_end + 60s.
 *  - Match priority: filename contains all digits of the phone number (5 or more)
 *    > modified-time closest to call_end_time.
 *  - Excluded extensions: anything not audio.
 */
object RecordingFinder {

    /**
     * Holds one candidate: its document URI, display name, last-modified time in ms and size in
     * bytes, all as the provider reports them.
     */
    class Recording {
        @JvmField var uri: Uri? = null
        @JvmField var name: String? = null
        @JvmField var lastModified: Long = 0
        @JvmField var sizeBytes: Long = 0
    }

    /** Find the best-matching recording for a completed call. */
    @JvmStatic
    fun findForCall(ctx: Context, callStartMs: Long, callDurationSec: Long, phoneNumber: String?): Recording? {
        val tree = RecordingFolderManager.getSavedTreeUri(ctx)
        if (tree == null) {
            Log.w("Rec", "no SAF tree granted")
            return null
        }

        // Example: a start of 100000 ms and a duration of 30 s give an end of 130000 and a window
        // of 85000..190000.
        val callEndMs = callStartMs + callDurationSec * 1000L
        val windowStart = callStartMs - 15_000L
        val windowEnd = callEndMs + 60_000L

        // Phone digits for matching
        val digits: String? = phoneNumber?.replace("[^0-9]".toRegex(), "")

        // Querying this URI lists only the direct children of the tree's root document, so deeper
        // levels need their own queries.
        val treeRoot = DocumentsContract.buildChildDocumentsUriUsingTree(
            tree, DocumentsContract.getTreeDocumentId(tree))

        var best: Recording? = null
        // Starting at MAX_VALUE means the first scored candidate always replaces the empty best.
        var bestScore = Long.MAX_VALUE

        // The loops below read columns by index 0..4, so this order must not change.
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_MIME_TYPE
        )

        var cursor: android.database.Cursor? = null
        try {
            cursor = ctx.contentResolver.query(treeRoot, projection, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val docId = cursor.getString(0)
                    val name = cursor.getString(1)
                    val mod = cursor.getLong(2)
                    val size = cursor.getLong(3)
                    val mime = cursor.getString(4)

                    if (DocumentsContract.Document.MIME_TYPE_DIR == mime) {
                        // Recurse one level into subfolders
                        val sub = scanSubfolder(ctx, tree, docId, projection, windowStart, windowEnd, callEndMs, digits)
                        if (sub != null) {
                            // The subfolder winner is scored again with the same rule, so it
                            // competes on equal terms with files at the root.
                            val s = scoreOf(sub, callEndMs, digits)
                            if (s < bestScore) { best = sub; bestScore = s }
                        }
                        continue
                    }

                    if (name == null) continue
                    if (!isAudio(name)) continue
                    // Both ends of the window are inclusive.
                    if (mod < windowStart || mod > windowEnd) continue

                    val r = Recording()
                    r.uri = DocumentsContract.buildDocumentUriUsingTree(tree, docId)
                    r.name = name
                    r.lastModified = mod
                    r.sizeBytes = size

                    val s = scoreOf(r, callEndMs, digits)
                    if (s < bestScore) { best = r; bestScore = s }
                }
            }
        } catch (e: Exception) {
            // A failure ends the scan, but any best candidate found before it is still returned.
            Log.e("Rec", "findForCall query failed", e)
        } finally {
            cursor?.close()
        }

        if (best != null) Log.d("Rec", "matched: ${best.name} mod=${best.lastModified}")
        else Log.w("Rec", "no recording matched the call window")
        return best
    }

    /**
     * Lists the direct children of parentDocId and keeps the best-scoring audio file in the
     * window. It returns null on a null cursor, on no match or on any exception, and it does not
     * descend into folders.
     */
    private fun scanSubfolder(ctx: Context, tree: Uri, parentDocId: String?, proj: Array<String>, ws: Long, we: Long,
                              callEndMs: Long, digits: String?): Recording? {
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(tree, parentDocId)
        var best: Recording? = null
        var bestScore = Long.MAX_VALUE
        var c: android.database.Cursor? = null
        try {
            c = ctx.contentResolver.query(childrenUri, proj, null, null, null)
            if (c == null) return null
            while (c.moveToNext()) {
                val docId = c.getString(0)
                val name = c.getString(1)
                val mod = c.getLong(2)
                val size = c.getLong(3)
                if (name == null) continue
                if (!isAudio(name) || mod < ws || mod > we) continue
                val r = Recording()
                r.uri = DocumentsContract.buildDocumentUriUsingTree(tree, docId)
                r.name = name
                r.lastModified = mod
                r.sizeBytes = size
                val s = scoreOf(r, callEndMs, digits)
                if (s < bestScore) { best = r; bestScore = s }
            }
        } catch (e: Exception) {
            // skip
        } finally {
            c?.close()
        }
        return best
    }

    private fun scoreOf(r: Recording, callEndMs: Long, digits: String?): Long {
        // Score = |lastModified - callEndMs| (closer to end-of-call = better)
        // If filename contains the digits of the number: score 0
        if (digits != null && digits.length >= 5) {
            // Only digits are kept, so "call_555-1234.m4a" becomes "5551234" and matches the
            // digits "5551234" despite the separators.
            val cleanName = r.name!!.replace("[^0-9]".toRegex(), "")
            if (cleanName.contains(digits)) {
                return 0L  // perfect match
            }
        }
        // Example: a file modified at 125000 ms with the call ending at 130000 scores 5000.
        // Numbers with fewer than 5 digits always fall through to this time-based score.
        return Math.abs(r.lastModified - callEndMs)
    }

    private fun isAudio(name: String?): Boolean {
        // Lowercasing with Locale.US lets ".MP3" match and keeps the result independent of the
        // device locale.
        val n = name!!.lowercase(java.util.Locale.US)
        return n.endsWith(".mp3") || n.endsWith(".m4a") || n.endsWith(".amr")
            || n.endsWith(".aac")  || n.endsWith(".wav") || n.endsWith(".ogg")
            || n.endsWith(".3gp")  || n.endsWith(".opus")
    }
}

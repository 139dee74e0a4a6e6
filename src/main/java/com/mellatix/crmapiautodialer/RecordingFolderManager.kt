package com.mellatix.crmapiautodialer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract

/**
 * Manages the SAF (Storage Access Framework) grant for the user's call-recording
 * folder so we can read the recorded audio files.
 *
 * Flow:
 *  - Prompt the user to pick the recordings folder via ACTION_OPEN_DOCUMENT_TREE,
 *    suggesting /storage/emulated/0/MIUI/sound_recorder/call_rec/ as the start.
 *  - Persist the grant with takePersistableUriPermission().
 *  - All future scans use the saved URI.
 */
object RecordingFolderManager {

    private const val PREF = "rec_prefs"
    private const val KEY_TREE_URI = "tree_uri"

    /**
     * Identifies this picker's result in onActivityResult.
     */
    const val REQ_PICK_FOLDER = 4001

    /**
     * Show SAF folder picker. Caller must implement onActivityResult and call
     * onFolderPicked(ctx, req, res, data).
     */
    @JvmStatic
    fun pickFolder(act: Activity) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        // The persistable flag lets the grant be kept after the result is handled.
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION
                or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        )
        // Pre-suggest the MIUI sound recorder folder if present.
        try {
            // Only a starting-location hint. If building it fails, the picker opens at its
            // default.
            val base = DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents",
                "primary:MIUI/sound_recorder/call_rec"
            )
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, base)
        } catch (_: Exception) {}
        act.startActivityForResult(intent, REQ_PICK_FOLDER)
    }

    /**
     * Call from Activity.onActivityResult() — saves the picked URI permanently.
     * @return true if a folder was picked and saved.
     */
    @JvmStatic
    fun onFolderPicked(ctx: Context, req: Int, res: Int, data: Intent?): Boolean {
        if (req != REQ_PICK_FOLDER || res != Activity.RESULT_OK || data == null) return false
        val uri = data.data ?: return false
        // Only read access is persisted.
        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // A failure here is ignored, and the URI is saved regardless.
        try {
            ctx.contentResolver.takePersistableUriPermission(uri, flags)
        } catch (_: Exception) {}
        // apply() writes in the background, yet getSavedTreeUri sees the new value at once.
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
            .putString(KEY_TREE_URI, uri.toString())
            .apply()
        return true
    }

    @JvmStatic
    fun getSavedTreeUri(ctx: Context): Uri? {
        // Null until a folder has been picked.
        val s = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY_TREE_URI, null) ?: return null
        return Uri.parse(s)
    }
}

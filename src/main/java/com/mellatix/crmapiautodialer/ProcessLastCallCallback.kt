/*
 * Upload callback that only logs, under tag Rec, the uploaded URL or the error message.
 */
package com.mellatix.crmapiautodialer

import android.util.Log

internal class ProcessLastCallCallback : RecordingUploader.Callback {
    override fun onSuccess(webUrl: String) {
        Log.d("Rec", "uploaded: $webUrl")
    }

    override fun onError(message: String) {
        Log.e("Rec", "upload failed: $message")
    }
}

/*
 * Asks the device call log for its newest entry and reads the number, date and duration from that
 * row. Sorting is by date, newest first, with the limit written into the sort-order string.
 */
package com.mellatix.crmapiautodialer

import android.content.Context
import android.provider.CallLog
import java.io.IOException
import kotlin.jvm.JvmStatic

object CallLogReader {
    
    @Throws(IOException::class)
    @JvmStatic
    fun readLastCall(ctx: Context) {
        // Column indexes used below follow this array's order: 0 is number, 1 is date, 2 is
        // duration, 3 is type.
        val projection = arrayOf(
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.TYPE)

        // The query throws SecurityException unless the app holds the READ_CALL_LOG permission. It
        // can return null, which the safe call below handles.
        val c = ctx.contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                projection,
                null, null,
                CallLog.Calls.DATE + " DESC LIMIT 1")

        // use closes the cursor even if a read throws. moveToFirst returns false on an empty log,
        // so nothing is read then.
        c?.use {
            if (it.moveToFirst()) {
                val number = it.getString(0)
                val callDate = it.getLong(1)
                val callDuration = it.getLong(2)
            }
        }
    }
}

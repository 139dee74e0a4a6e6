/*
 * Runs a GET on a background thread, then handles the result on the handler's thread. The body is
 * read as a JSON array of responses. For each numeric responseId, the id is stored in preferences
 * and the activity's lead request is started. run always posts a message with what 2, whether the
 * request succeeds or throws. The handler then parses res, which the background thread wrote
 * before posting.
 */
package com.mellatix.crmapiautodialer

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.widget.Toast
import java.net.URLEncoder
import org.json.JSONArray

class ClickCallThread(
    private val reqURLcall: String,
    private val apiKey: String,
    userName: String,
    host: String,
    activity: MainActivity
) : Thread() {
    //--------------------------------------Response  Thread -----------------------------------------
    var res = ""
    /**
     * Handler() binds to the Looper of the thread that constructs ClickCallThread. That thread
     * must have a Looper, and handleMessage runs there, so the Toasts and AsyncTask start on that
     * thread.
     */
    private val responseHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 2) {
                try {
                    println("respp URL-->" + res)

                    // The body must be a JSON array of objects with responseId. Anything else,
                    // including the empty string from a failed first request, falls to the outer
                    // catch, which shows the same error as a failed lead request.
                    val respArry = JSONArray(res)
                    for (i in 0 until respArry.length()) {
                        val jsonObjectRespArry = respArry.getJSONObject(i)
                        val stResponseId = jsonObjectRespArry.getString("responseId")

                        // Empty ids are skipped silently, and each non-empty id is handled on its
                        // own.
                        if (stResponseId.length > 0 ) {
                            try {
                                // only numeric response ids are accepted
                                Integer.parseInt(stResponseId)
                                // userName is URL-encoded, but host is inserted as given.
                                val leadURL = Config.GetLeadAPI
                                    .replace("<username>", URLEncoder.encode(userName, "UTF-8"))
                                    .replace("<host>", host)
                                println("leadURL-->$leadURL")

                                // These values are committed synchronously before the lead task
                                // starts, so that task sees the new responseId. When several ids
                                // are numeric, each overwrites PREF_RESPONSEID and starts its own
                                // task.
                                val prefa = PreferenceManager.getDefaultSharedPreferences(activity)
                                val editorr = prefa.edit()
                                editorr.putString(Config.PREF_SDATE, "19800630173600")
                                editorr.putString(Config.PREF_OUTGOING, "")
                                editorr.putString(Config.PREF_KEY, "")
                                editorr.putString(Config.PREF_RESPONSEID, stResponseId)
                                editorr.commit()

                                val jsonAsyncTask = activity.JSONAsyncTaskLead()
                                jsonAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, leadURL, apiKey)
                            } catch (nfe: Exception) {
                                // Reached when the id is not an integer, or when building the URL
                                // or writing preferences throws. Later array entries are still
                                // processed.
                                val toast = Toast.makeText(
                                    activity, "Error to get Leads.",
                                    Toast.LENGTH_LONG
                                )
                                toast.show()
                            }

                        }
                    }//end for
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    Toast.makeText(activity, "Error to get Leads.", Toast.LENGTH_LONG).show()
                }
            }// end MESSAGE 2 for RESPONSE
        }// end handle msg
    }

    override fun run() {
        val messagee = Message.obtain()
        messagee.what = 2
        try {
            // If this throws, res keeps its earlier value, which is the empty string unless set
            // before. The handler then fails to parse it and shows the error toast.
            res = CustomHttpClient.executeHttpGet(reqURLcall, apiKey)
            val b2 = Bundle()

            b2.putString("text", res)
            messagee.data = b2
        } catch (e: Exception) {
            val b2 = Bundle()
            b2.putString("text", res)
            messagee.data = b2
            e.printStackTrace()
        }// end catch

        responseHandler.sendMessage(messagee)
    }// end run()
}

package com.mellatix.crmapiautodialer

import android.content.Context
import android.preference.PreferenceManager
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Uploads a call recording to the CRM host as multipart/form-data, together with the call's
 * number, date and duration, which tie it to its lead. It blocks, so call it off the UI thread.
 */
object RecordingUploader {

    interface Callback {
        fun onSuccess(webUrl: String)
        fun onError(message: String)
    }

    @JvmStatic
    fun upload(ctx: Context, file: File, authToken: String?, number: String?, callDate: Long, duration: Long,
               callback: Callback) {
        try {
            val pref = PreferenceManager.getDefaultSharedPreferences(ctx)
            val host = pref.getString(Config.PREF_HOSTURL, "crm-api.example")!!
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("number", number ?: "")
                .addFormDataPart("callDate", callDate.toString())
                .addFormDataPart("duration", duration.toString())
                .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
                .build()
            val builder = Request.Builder().url(Config.upload_audio_url.replace("<host>", host)).post(body)
            // As in CustomHttpClient, the header goes out only when a token is present.
            if (!authToken.isNullOrBlank()) {
                builder.addHeader("Authorization", "Bearer ${authToken.trim()}")
            }
            val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
            client.newCall(builder.build()).execute().use { response ->
                val text = response.body?.string() ?: ""
                if (response.isSuccessful) callback.onSuccess(text)
                else callback.onError("HTTP ${response.code}: $text")
            }
        } catch (e: Exception) {
            callback.onError(e.toString())
        }
    }
}

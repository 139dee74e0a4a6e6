/*
 * Runs blocking HTTP GET calls with OkHttp and returns the response body as a string. It returns
 * an empty string for a blank URL, a missing body or any exception. Each call builds its own
 * client with 60-second connect, read and write timeouts. The two-argument overload also follows
 * redirects, asks for JSON and adds a bearer Authorization header when a token is given. The shown
 * caller runs it inside an AsyncTask on a thread pool.
 */
package com.mellatix.crmapiautodialer

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

object CustomHttpClient {

    /* ================= Plain GET (URL only) ================= */
    @JvmStatic
    fun executeHttpGet(url: String?): String {
        // Starts empty so that a failure caught below still returns "" rather than throwing.
        var responseText = ""

        try {
            // The early return sits inside the try, so a null or blank URL returns "" without
            // touching the network.
            if (url.isNullOrBlank()) return ""

            // The client and its timeouts exist only for this call, so no client settings carry
            // over between requests.
            val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            // `use` closes the response even if reading the body throws. A non-2xx status is not
            // treated as an error, and its body is returned like any other.
            client.newCall(request).execute().use { response ->
                responseText = response.body?.string() ?: ""
                // The login URL carries the password and its answer the API key, so neither is
                // logged in full
                println("URL = ${url.substringBefore("&password=")}")
                println("HTTP CODE = ${response.code}")
                println("RESPONSE LENGTH = ${responseText.length}")
            }

        } catch (e: Exception) {
            // The error is only printed, so callers cannot tell a failed call from an empty body.
            e.printStackTrace()
            println("API ERROR = ${e.message}")
        }

        return responseText
    }

    /* ================= GET with optional BearerToken ================= */
    @JvmStatic
    fun executeHttpGet(url: String?, bearerToken: String?): String {
        var responseText = ""

        try {
            if (url.isNullOrBlank()) {
                println("URL is null or empty")
                return ""
            }

            val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()

            val requestBuilder = Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "application/json")

            // A null, empty or whitespace-only token adds no Authorization header. Any other token
            // is trimmed, so " abc " is sent as "Bearer abc".
            if (!bearerToken.isNullOrBlank()) {
                requestBuilder.addHeader("Authorization", "Bearer ${bearerToken.trim()}")
            }

            val request = requestBuilder.build()

            println("========== API REQUEST ==========")
            // Prints the parsed URL in OkHttp's normalized form, not the raw input string.
            println("URL = ${request.url}")
            // The token itself is never written to the log
            println("bearerToken = ${if (bearerToken.isNullOrBlank()) "" else "****"}")

            client.newCall(request).execute().use { response ->
                println("========== API RESPONSE ==========")

                responseText = response.body?.string() ?: ""

                println("RESPONSE BODY = $responseText")
                println("==================================")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            println("API EXCEPTION = ${e.message}")
        }

        return responseText
    }
}

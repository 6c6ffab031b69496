/*
 * Performs one bid HTTP exchange and hands the outcome to a BidListener on the worker thread. The
 * same Runnable plays two roles: built with a host it sends a GET when postBody is empty or a POST
 * otherwise, and built with a response or error it only delivers that result. deliverResponse and
 * deliverError create the second kind and post it to the worker, so the listener is called there
 * rather than on the thread running the request. Failures while reading or parsing become BidError
 * values carrying the HTTP code and any error body.
 */
package com.cleversolutions.internal.bidding

import android.util.Log
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.basement.ThreadDispatcher
import org.json.JSONObject
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

internal class BidRequest(
    private val host: String,
    private val postBody: String,
    private val error: BidError?,
    private val response: JSONObject?,
    private val listener: BidListener?
) : Runnable {
    override fun run() {
        // A ready result takes precedence: response is checked before error, and neither reaches
        // the network.
        if (response != null) {
            listener?.onResponse(response)
            return
        }
        if (error != null) {
            listener?.onFailure(error)
            return
        }
        // Delivery-only instances built with an empty host stop here.
        if (host.isEmpty()) return
        if (postBody.isEmpty()) sendGet() else sendPost()
    }

    private fun sendGet() {
        var con: HttpURLConnection? = null
        // Stays 0 when the failure happens before a status arrives, so the BidError code is then
        // 0.
        var code = 0
        try {
            con = URL(host).openConnection() as HttpURLConnection
            con.connectTimeout = 5000
            con.readTimeout = 5000
            con.allowUserInteraction = false
            con.useCaches = false
            con.setRequestProperty("Accept-Charset", "UTF-8")
            con.setRequestProperty("Content-length", "0")
            con.setRequestProperty("Accept-Language", "en-US")
            con.setRequestProperty("x-openrtb-version", "2.5")
            con.setRequestProperty("User-Agent", "CAS/" + MobileAds.getVersion())
            code = con.responseCode
            // A 204 counts as success with no bid: the listener gets {"response":204}.
            if (code != HttpURLConnection.HTTP_NO_CONTENT) {
                if (code != HttpURLConnection.HTTP_OK) {
                    // Any other status becomes an error carrying the error stream text, or a
                    // fallback message when that is empty.
                    var message = readError(con)
                    if (message == null || message.isEmpty()) message = "OK"
                    deliverError(BidError(code, message, null))
                    return
                } else {
                    val responseText = con.inputStream.use { stream ->
                        InputStreamReader(stream, Charsets.UTF_8).buffered(DEFAULT_BUFFER_SIZE).readText()
                    }
                    // The body goes through parseJson, so plain text arrives as {"data": text}.
                    val responseBody = parseJson(responseText)
                    deliverResponse(responseBody)
                    return
                }
            } else {
                deliverResponse(JSONObject().put("response", code))
            }
        } catch (e: Throwable) {
            // After an exception the error stream may still hold the server's explanation; it
            // becomes the BidError detail object.
            val errorText = readError(con)
            deliverError(BidError(code, e.toString(), parseJson(errorText)))
        } finally {
            con?.disconnect()
        }
    }

    private fun sendPost() {
        var con: HttpURLConnection? = null
        var code = 0
        try {
            val postBodyData = postBody.toByteArray()
            con = URL(host).openConnection() as HttpURLConnection
            con.allowUserInteraction = false
            con.connectTimeout = 10000
            con.readTimeout = 10000
            con.requestMethod = "POST"
            con.useCaches = false
            con.doInput = true
            con.doOutput = true
            // Chunk length 0 asks HttpURLConnection for its default chunk size, so the body is
            // streamed in chunks.
            con.setChunkedStreamingMode(0)
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            con.setRequestProperty("Accept-Charset", "UTF-8")
            con.setRequestProperty("Content-Length", postBodyData.size.toString())
            con.setRequestProperty("x-openrtb-version", "2.5")
            con.setRequestProperty("User-Agent", "CAS/" + MobileAds.getVersion())
            con.setRequestProperty("Accept-Language", "en-US")

            con.outputStream.buffered(DEFAULT_BUFFER_SIZE).use { bufferedOutputStream ->
                bufferedOutputStream.write(postBodyData)
                bufferedOutputStream.flush()
            }
            code = con.responseCode
            // Unlike sendGet, every non-200 status including 204 is an error here, labeled per
            // code: 400 INVALID_BID_ADVICE, 204 NO_BID, others UNEXPECTED_ERROR.
            if (code != HttpURLConnection.HTTP_OK) {
                val errorText = readError(con)
                val status = when (code) {
                    400 -> "INVALID_BID_ADVICE"
                    204 -> "NO_BID"
                    else -> "UNEXPECTED_ERROR"
                }
                deliverError(BidError(code, status, parseJson(errorText)))
                return
            } else {
                val responseString = con.inputStream.use { inputStream ->
                    InputStreamReader(
                        inputStream,
                        Charsets.UTF_8
                    ).buffered(DEFAULT_BUFFER_SIZE).readText()
                }
                // A 200 with no body is reported as an error rather than as an empty response.
                if (responseString.isEmpty()) {
                    deliverError(BidError(code, "Empty bid response", null))
                    return
                }
                // A body that JSONObject cannot parse becomes an error carrying the raw text in
                // its message.
                try {
                    deliverResponse(JSONObject(responseString))
                } catch (t: Throwable) {
                    deliverError(
                        BidError(
                            code,
                            "Invalid response: $responseString",
                            null
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            val errorText = readError(con)
            deliverError(BidError(code, e.toString(), parseJson(errorText)))
        } finally {
            con?.disconnect()
        }
    }

    /**
     * Returns the error stream text, or null when there is no connection, no error stream or
     * reading fails; read failures are only logged.
     */
    private fun readError(connection: HttpURLConnection?): String? {
        if (connection != null) {
            try {
                val errorStream = connection.errorStream
                if (errorStream != null) {
                    return InputStreamReader(errorStream, Charsets.UTF_8)
                        .buffered()
                        .use { it.readText() }
                }
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Read Request error:" + e.javaClass.name, e)
            }
        }
        return null
    }

    /**
     * Example: null or "" gives {}, text containing a brace is parsed as JSON, and "busy" becomes
     * {"data":"busy"}.
     */
    private fun parseJson(response: String?): JSONObject {
        return if (response.isNullOrEmpty()) {
            JSONObject()
        } else if (response.contains("{")) {
            JSONObject(response)
        } else {
            JSONObject().put("data", response)
        }
    }

    /**
     * Wraps the result in a delivery-only BidRequest so the listener runs on the worker thread.
     */
    fun deliverResponse(response: JSONObject) {
        ThreadDispatcher.postOnWorker(
            BidRequest(
                "",
                "",
                null,
                response,
                listener
            )
        )
    }

    /**
     * Same as deliverResponse for failures; each call posts a separate delivery.
     */
    fun deliverError(error: BidError) {
        ThreadDispatcher.postOnWorker(
            BidRequest(
                "",
                "",
                error,
                null,
                listener
            )
        )
    }
}

/*
 * Handles the first public push-token registration attempt: an IOException resends the identical
 * request to a fixed fallback URL and hands uid to PublicFallbackCallback, while any HTTP reply is
 * reported with its code.
 */
package app.lorveno.app

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

private const val TAG = "PushTokenSync"

class PublicRegistrationCallback(private val request: Request, private val uid: String?) : Callback {
    /**
     * Only transport errors such as timeouts land here, so an HTTP 404 never triggers the
     * fallback.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.w(TAG, "Public token registration failed: ${e.message}, trying fallback")
        val fallbackReq = request.newBuilder()
            .url("https://pushhub.example/api/public/push-token")
            .build()
        PushTokenSync.client.newCall(fallbackReq).enqueue(PublicFallbackCallback(uid))
    }

    override fun onResponse(call: Call, response: Response) {
        Log.d(TAG, "Public token registration status: ${response.code}")
        PushTokenSync.logRemote("SYNC_PUBLIC_OK", "Public token registration status: ${response.code} uid=${uid ?: "none"}")
        response.close()
    }
}

/*
 * Handles the outcome of an authenticated push-token upload: a transport failure resends the same
 * request once to a fixed fallback URL, and any HTTP reply is reported with its code and closed.
 */
package app.lorveno.app

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

private const val TAG = "PushTokenSync"

class AuthSyncCallback(private val request: Request) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.w(TAG, "Token sync failed: ${e.message}, trying fallback")
        // Only the URL changes; the method, headers and body carry over from the original request.
        val fallbackReq = request.newBuilder()
            .url("https://pushhub.example/api/users/push-token")
            .build()
        PushTokenSync.client.newCall(fallbackReq).enqueue(AuthSyncFallbackCallback())
    }

    override fun onResponse(call: Call, response: Response) {
        Log.d(TAG, "Token sync status: ${response.code}")
        PushTokenSync.logRemote("SYNC_AUTH_OK", "Auth token sync status: ${response.code}")
        response.close()
    }
}

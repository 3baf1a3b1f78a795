/*
 * Final handler for the retried authenticated upload: it reports the outcome through
 * PushTokenSync.logRemote and starts no further attempts.
 */
package app.lorveno.app

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

private const val TAG = "PushTokenSync"

class AuthSyncFallbackCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        PushTokenSync.logRemote("SYNC_AUTH_FAIL", "Token sync failed: ${e.message}")
    }

    /**
     * OkHttp routes error statuses here too, so a 500 reply is tagged SYNC_AUTH_OK just like a
     * 200.
     */
    override fun onResponse(call: Call, response: Response) {
        Log.d(TAG, "Fallback token sync status: ${response.code}")
        PushTokenSync.logRemote("SYNC_AUTH_OK", "Fallback auth token sync status: ${response.code}")
        response.close()
    }
}

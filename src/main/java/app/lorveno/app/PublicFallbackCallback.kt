/*
 * Final handler for the retried public push-token registration; it holds the optional uid only so
 * the report can include it.
 */
package app.lorveno.app

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

private const val TAG = "PushTokenSync"

class PublicFallbackCallback(private val uid: String?) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.w(TAG, "Fallback public registration failed: ${e.message}")
        PushTokenSync.logRemote("SYNC_PUBLIC_FAIL", "Public token registration failed: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        Log.d(TAG, "Fallback public registration status: ${response.code}")
        // A null uid is reported as "none"; the body is never read, and close releases the
        // response.
        PushTokenSync.logRemote("SYNC_PUBLIC_OK", "Fallback public status: ${response.code} uid=${uid ?: "none"}")
        response.close()
    }
}

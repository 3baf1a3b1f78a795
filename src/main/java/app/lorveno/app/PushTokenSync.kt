/*
 * Registers the Firebase Cloud Messaging token with a push backend and posts failures to the
 * backend's log endpoint. saveFcmToken keeps the token in the "push" preferences and always posts
 * it to the public endpoint. When an auth token is stored, it also posts it with a bearer header.
 * All requests share one OkHttpClient and are enqueued, so the methods return before any response
 * arrives.
 */
package app.lorveno.app

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

private const val TAG = "PushTokenSync"

object PushTokenSync {
    val client = OkHttpClient()
    val isRefreshing = AtomicBoolean(false)

    /**
     * Returns the builder so callers can add headers before build(). The base URL is read from the
     * push.api property on every call.
     */
    private fun post(path: String, body: JSONObject) = Request.Builder()
        .url(System.getProperty("push.api", "https://api.pushhub.example") + path)
        .post(body.toString().toRequestBody("application/json".toMediaType()))

    fun refreshToken(ctx: Context) {
        // Only the caller that flips the flag from false to true starts a run; later calls return
        // at once while it stays true.
        if (!isRefreshing.compareAndSet(false, true)) return
        CoroutineScope(Dispatchers.IO).launch {
            pushTokenRefresh(ctx)
            subscribeBookingTopic()
        }
    }

    fun saveFcmToken(ctx: Context, token: String) {
        val prefs = ctx.getSharedPreferences("push", Context.MODE_PRIVATE)
        prefs.edit().putString("fcm_token", token).apply()
        val uid = prefs.getString("uid", null)
        // org.json drops a key that is put with null, so without a stored uid the body holds only
        // the token.
        val body = JSONObject().put("token", token).put("uid", uid)
        val publicReq = post("/api/public/push-token", body).build()
        client.newCall(publicReq).enqueue(PublicRegistrationCallback(publicReq, uid))
        val auth = prefs.getString("auth_token", null) ?: return
        val authReq = post("/api/users/push-token", body).header("Authorization", "Bearer $auth").build()
        client.newCall(authReq).enqueue(AuthSyncCallback(authReq))
    }

    suspend fun forceRefreshToken(ctx: Context) {
        try {
            FirebaseMessaging.getInstance().deleteToken().await()
            val token = FirebaseMessaging.getInstance().token.await()
            if (token.isNullOrBlank()) logRemote("FCM_FORCE_FAIL", "Fresh token is blank")
            else saveFcmToken(ctx, token)
        } catch (e: Exception) {
            // Rethrown so that coroutine cancellation propagates instead of being reported as a
            // failed refresh.
            if (e is CancellationException) throw e
            logRemote("FCM_FORCE_FAIL", "Force refresh failed: ${e.message}")
        }
    }

    fun logRemote(event: String, message: String) {
        val request = post("/api/logs", JSONObject().put("event", event).put("message", message)).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, "Remote log $event failed: ${e.message}")
            }

            // The response is closed whatever its status, which releases the connection; transport
            // failures are only logged locally.
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }
}

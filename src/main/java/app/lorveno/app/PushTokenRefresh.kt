/*
 * Fetches the Firebase Cloud Messaging token and hands it to PushTokenSync.saveFcmToken, or calls
 * PushTokenSync.forceRefreshToken when the fetch times out, returns blank or throws. The Firebase
 * initialisation and the Play Services check run first, and their failures are only reported,
 * never fatal. The finally block sets PushTokenSync.isRefreshing to false on every exit, including
 * cancellation.
 */
package app.lorveno.app

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

private const val TAG = "PushTokenSync"

suspend fun pushTokenRefresh(ctx: Context) {
    try {
        PushTokenSync.logRemote("PUSH_REFRESH_IO", "Starting token retrieval via non-blocking await...")

        // Ensure Firebase is explicitly initialized in this context
        try {
            if (FirebaseApp.getApps(ctx).isEmpty()) {
                FirebaseApp.initializeApp(ctx)
                PushTokenSync.logRemote("FB_INIT", "Explicit FirebaseApp initialized")
            }
        } catch (e: Exception) {
            PushTokenSync.logRemote("FB_INIT_ERR", "FirebaseApp init: ${e.message}")
        }

        // Report Google Play Services problems
        try {
            val gms = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx)
            if (gms != com.google.android.gms.common.ConnectionResult.SUCCESS) {
                val gmsMsg = com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorString(gms)
                PushTokenSync.logRemote("GMS_WARN", "Play Services status: $gms ($gmsMsg)")
            }
        } catch (e: Exception) {
            PushTokenSync.logRemote("GMS_ERR", "Play Services check: ${e.message}")
        }

        // Wait up to 25 seconds for the token; null on timeout
        val token = kotlinx.coroutines.withTimeoutOrNull(25000) {
            FirebaseMessaging.getInstance().token.await()
        }

        if (!token.isNullOrBlank()) {
            // Only the first 12 characters of the token are logged.
            Log.d(TAG, "FCM token retrieved: ${token.take(12)}...")
            PushTokenSync.logRemote("FCM_SUCCESS", "Retrieved token: ${token.take(12)}...")
            PushTokenSync.saveFcmToken(ctx, token)
        } else {
            PushTokenSync.logRemote("FCM_AWAIT_TIMEOUT", "Non-blocking await timed out, attempting fresh delete & fetch")
            PushTokenSync.forceRefreshToken(ctx)
        }
    } catch (e: Exception) {
        // Rethrown so that cancelling the caller still propagates, instead of starting a forced
        // refresh.
        if (e is kotlinx.coroutines.CancellationException) throw e
        val err = "${e.javaClass.simpleName}: ${e.message}"
        Log.w(TAG, "Token fetch exception: $err", e)
        PushTokenSync.logRemote("FCM_AWAIT_FAIL", "Await exception: $err")
        PushTokenSync.forceRefreshToken(ctx)
    } finally {
        PushTokenSync.isRefreshing.set(false)
    }
}

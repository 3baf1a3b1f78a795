/*
 * Subscribes this device to the booking-updates topic and waits for the result; exceptions are
 * reported through PushTokenSync.logRemote and not rethrown, so a failed subscription does not
 * throw to the caller.
 */
package app.lorveno.app

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

private const val TAG = "PushTokenSync"

suspend fun subscribeBookingTopic() {
    try {
        FirebaseMessaging.getInstance().subscribeToTopic("booking-updates").await()
        Log.d(TAG, "Topic booking-updates subscribed")
        PushTokenSync.logRemote("TOPIC_SUB_OK", "Subscribed to booking-updates")
    } catch (e: Exception) {
        PushTokenSync.logRemote("TOPIC_SUB_ERR", "Topic subscribe failed: ${e.message}")
    }
}

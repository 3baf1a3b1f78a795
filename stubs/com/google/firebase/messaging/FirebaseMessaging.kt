// Stand-in for Firebase Cloud Messaging, whose servers cannot be had here.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

object FirebaseMessaging {
    private var current: String? = null

    fun getInstance() = this

    val token: Task<String>
        @Synchronized get() = Task(current ?: UUID.randomUUID().toString().also { current = it })

    @Synchronized
    fun deleteToken(): Task<Void?> {
        current = null
        return Task(null)
    }

    fun subscribeToTopic(topic: String) = Task<Void?>(null)
}

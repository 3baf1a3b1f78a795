// Stand-in for Firebase's app registry, since Firebase cannot be had here.
package com.google.firebase

import android.content.Context

class FirebaseApp {
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        @Synchronized
        fun getApps(ctx: Context) = apps.toList()

        @Synchronized
        fun initializeApp(ctx: Context) = FirebaseApp().also { apps += it }
    }
}

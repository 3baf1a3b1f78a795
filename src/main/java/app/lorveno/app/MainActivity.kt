/*
 * Each time the activity is created, it asks PushTokenSync to refresh the push token in the
 * background.
 */
package app.lorveno.app

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PushTokenSync.refreshToken(this)
    }
}

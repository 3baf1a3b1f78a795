package app.lorveno.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start: builds MainActivity as a launcher does and waits for its calls. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        var idle = 0
        while (idle < 3) {
            Thread.sleep(200)
            val busy = PushTokenSync.isRefreshing.get() || PushTokenSync.client.dispatcher.runningCallsCount() > 0
            idle = if (busy) 0 else idle + 1
        }
    }
}

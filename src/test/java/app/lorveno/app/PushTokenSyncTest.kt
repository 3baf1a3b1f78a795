/*
 * Runs PushTokenSync under Robolectric against a local MockWebServer and checks what the server
 * receives, including the log posts that report outcomes. Push-token paths get whatever
 * pushTokenAnswer a test sets; every other path gets an empty 200.
 */
package app.lorveno.app

import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.*
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class PushTokenSyncTest {
    private val server = MockWebServer()
    // Volatile because the server's dispatcher thread reads it while the test thread replaces it
    // before triggering requests.
    @Volatile private var pushTokenAnswer = MockResponse()
    private val ctx = RuntimeEnvironment.getApplication()
    private val prefs = ctx.getSharedPreferences("push", android.content.Context.MODE_PRIVATE)

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.endsWith("push-token")) pushTokenAnswer else MockResponse()
        }
        // Trimming the slash keeps base plus path, such as "/api/logs", from containing a double
        // slash.
        System.setProperty("push.api", server.url("").toString().trimEnd('/'))
    }

    @After
    fun stop() = server.shutdown()

    private fun await(vararg texts: String) {
        val missing = texts.toMutableList()
        while (missing.isNotEmpty()) {
            // Each request must arrive within 10 seconds of the previous one; requests that match
            // none of the texts are consumed and ignored.
            val r = server.takeRequest(10, SECONDS) ?: throw AssertionError("never got $missing")
            // A missing Authorization header prints as "null", and the "null {..." expectations
            // rely on this to show that no bearer was sent.
            val line = "${r.path} ${r.getHeader("Authorization")} ${r.body.readUtf8()}"
            missing.removeAll { it in line }
        }
    }

    @Test
    fun launchRegistersTokenAndSubscribes() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val token = FirebaseMessaging.getInstance().token.result
        await("null {\"token\":\"$token\"}", "TOPIC_SUB_OK")
        assertFalse(PushTokenSync.isRefreshing.get())
    }

    @Test
    fun registersPubliclyWithOrWithoutUid() {
        PushTokenSync.saveFcmToken(ctx, "t1")
        await("null {\"token\":\"t1\"}", "200 uid=none")
        prefs.edit().putString("uid", "u7").commit()
        PushTokenSync.saveFcmToken(ctx, "t2")
        await("{\"token\":\"t2\",\"uid\":\"u7\"}", "200 uid=u7")
    }

    @Test
    fun syncsToUserWithBearer() {
        prefs.edit().putString("auth_token", "key").commit()
        PushTokenSync.saveFcmToken(ctx, "t3")
        await("Bearer key {\"token\":\"t3\"}", "Auth token sync status: 200")
    }

    @Test
    fun transportFailureGoesToFallback() {
        // Only push-token calls are cut off after the request, so the failure reports to /api/logs
        // still get through.
        pushTokenAnswer = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        prefs.edit().putString("auth_token", "key").commit()
        PushTokenSync.saveFcmToken(ctx, "t4")
        await("SYNC_PUBLIC_FAIL", "SYNC_AUTH_FAIL")
    }

    @Test
    fun httpErrorIsLoggedNotRetried() {
        pushTokenAnswer = MockResponse().setResponseCode(500)
        PushTokenSync.saveFcmToken(ctx, "t5")
        await("Public token registration status: 500")
    }

    @Test
    fun forceRefreshReplacesToken() {
        val old = FirebaseMessaging.getInstance().token.result
        prefs.edit().putString("fcm_token", old).commit()
        runBlocking { PushTokenSync.forceRefreshToken(ctx) }
        // apply() in saveFcmToken updates the in-memory preferences at once, so the fresh token is
        // readable here without waiting for the disk write.
        val fresh = prefs.getString("fcm_token", null)
        assertNotEquals(old, fresh)
        await("{\"token\":\"$fresh\"}")
    }

    @Test
    fun cancelledRefreshForcesNoNewToken() {
        val token = FirebaseMessaging.getInstance().token.result
        // The coroutine is cancelled before pushTokenRefresh runs, and the assertion requires the
        // currently issued token to stay the same.
        runBlocking { launch { cancel(); pushTokenRefresh(ctx) } }
        assertEquals(token, FirebaseMessaging.getInstance().token.result)
    }
}

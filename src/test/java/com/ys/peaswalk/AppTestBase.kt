/*
 * Test base: a MockWebServer answers stage and answer requests, and a system property points
 * BaseTokenApi at it. launch and idle drive MainActivity on Robolectric's main looper.
 */
package com.ys.peaswalk

import android.content.Intent
import android.os.Looper
import com.ys.peaswalk.component.MainFragment
import com.zm.common.router.KueRouter
import okhttp3.mockwebserver.*
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.CopyOnWriteArrayList

/** Launches the app against a MockWebServer that stands for the game server. */
abstract class AppTestBase {
    private val server = MockWebServer()
    private var stage = 0
    /**
     * Copy-on-write, because the server's threads add to it while the test reads it.
     */
    val requests = CopyOnWriteArrayList<String>()
    var passStage = 0
    var questionType = 1
    lateinit var controller: ActivityController<MainActivity>

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request.path + " " + request.body.readUtf8()
                return MockResponse().setBody(when {
                    // Each stage call bumps stage and returns four questions with ids stage*10+1
                    // to +4, so stage 1 gives ids 11 to 14, and each right answer is "right".
                    request.path == "/stage?count=4" -> """{"stage":${++stage},"questionList":[""" + (1..4).joinToString(",") {
                        """{"id":${stage * 10 + it},"questionType":$questionType,"title":"q$it","options":["wrong","right"],"rightAnswer":"right"}"""
                    } + "]}"
                    request.path == "/answer" -> """{"passStage":$passStage}"""
                    else -> "{}"
                })
            }
        }
        // BaseTokenApi reads this on every getApi call, so requests reach the mock server.
        System.setProperty("api.base.url", server.url("/").toString())
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    @After
    fun stop() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        server.shutdown()
    }

    fun launch(intent: Intent? = null): MainFragment {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        // The cast expects the main route to be on top after start-up.
        return KueRouter.currentFragment as MainFragment
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleUntil(done: () -> Boolean) {
        // Up to 300 rounds of 10 ms each, about 3 s, before the test fails.
        repeat(300) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }
}

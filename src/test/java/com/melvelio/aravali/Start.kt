package com.melvelio.aravali

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README), not a test: it asserts nothing. The app starts as a phone starts it (AppHost),
 * routes itself, and each screen it reaches is printed (its activity and the texts it shows) and drawn to
 * app/target/screens/. The system property start.taps (texts, comma-separated) names what a user taps, in
 * order, once a screen has settled.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        AppHost.boot()
        val taps = System.getProperty("start.taps", "").split(',').filter { it.isNotBlank() }.toMutableList()
        var screen = 0
        var activity = AppHost.launch()
        while (true) {
            AppHost.run(3_000)
            val png = File("target/screens/${++screen}-${activity.javaClass.simpleName}.png")
            println("Screen $screen: ${activity.javaClass.simpleName}" + if (AppHost.png(activity, png)) " ($png)" else "")
            AppHost.texts(activity).forEach { println("    $it") }
            if (taps.isNotEmpty() && AppHost.find(activity, taps[0]) != null) AppHost.tap(activity, taps.removeAt(0))
            activity = AppHost.next() ?: break
        }
    }
}

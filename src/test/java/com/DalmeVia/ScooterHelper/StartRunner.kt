/*
 * Starts the app, prints the activity's class name and every text it shows, one per line, and
 * saves a screenshot named start through `AppDriver.shot`.
 */
package com.DalmeVia.ScooterHelper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The README's start command: starts the app from the launcher and shows its first screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {
    @Test fun run() {
        val main = AppDriver.start()
        println("== " + main.javaClass.simpleName + " shows:")
        AppDriver.texts(main).forEach { println("  $it") }
        AppDriver.shot(main, "start")
        println("== screenshot: target/screens/start.png")
    }
}

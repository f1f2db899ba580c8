package com.allanix.SolitaireZero

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): Robolectric, the Android host here, takes the launcher activity through
 * create, start and resume, and GLThreadStandIn draws the title screen for some frames.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        GLThreadStandIn(controller.get()).frames(120)
        println("Started: title screen drawn for 120 frames; ad config from " + System.getProperty("adconfig.url"))
        controller.pause().stop().destroy()
    }
}

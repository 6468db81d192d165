/*
 * Lets tests watch sounds that play away from the main thread. Building a Players registers the
 * app's three raw sounds with ShadowMediaPlayer and records every MediaPlayer created from then
 * on. The await methods poll the shadow state of those players until a start or a stop shows up,
 * and fail after five seconds.
 */
package it.xabaras.android.vaderbreath

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The tests also compare this URI as a string with the saved preference, so its form must match
 * what the app stores.
 */
fun soundUri(name: String): Uri = Uri.parse("android.resource://it.xabaras.android.vaderbreath/raw/$name")

/** Catches the MediaPlayers that AsyncPlayer creates on its own thread, after making the app's sounds playable. */
class Players(private val context: Context) {
    // Copy-on-write, because the create listener adds players from the player thread while the
    // test thread reads the list.
    private val created = CopyOnWriteArrayList<MediaPlayer>()

    init {
        for (name in listOf("breath", "breath_alt", "breath2")) {
            // MediaInfo(300, 0) gives each sound a 300 ms duration and no preparation delay, which
            // is the info ShadowMediaPlayer needs to play that source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, soundUri(name)), ShadowMediaPlayer.MediaInfo(300, 0))
        }
        // The create listener is static, so the Players built last receives it. JUnit makes a new
        // test instance for each test, so each test records only its own players.
        ShadowMediaPlayer.setCreateListener { player, _ -> created.add(player) }
    }

    /** Waits until the newest player is started, and checks that it loops the named sound. */
    fun awaitLooping(name: String): MediaPlayer {
        // Only the newest player counts, so an older player that is still looping cannot satisfy
        // the wait.
        waitFor { created.isNotEmpty() && state(created.last()) == State.STARTED }
        val player = created.last()
        assertEquals(DataSource.toDataSource(context, soundUri(name)), shadow(player).dataSource)
        assertTrue(player.isLooping)
        return player
    }

    // END also counts, so a player that was released, and not only stopped, ends the wait.
    fun awaitStopped(player: MediaPlayer) = waitFor { state(player) in setOf(State.STOPPED, State.END) }

    private fun shadow(player: MediaPlayer): ShadowMediaPlayer = Shadow.extract(player)

    private fun state(player: MediaPlayer) = shadow(player).state

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            // The condition is polled every 20 ms, and the wait fails with "timed out" once about
            // 5000 ms have passed.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}

/*
 * Robolectric tests of the main screen. They cover the play toggle, which starts the looping sound
 * and stops it when unchecked, when the screen finishes or when it is recreated. They cover the
 * help and preferences buttons, which open their screens and silence playback, and the
 * consent-then-banner flow of the ad and consent classes. Sound is observed through Players. The
 * consent classes answer through work posted to the main looper, so the tests idle the looper
 * before counting banners.
 */
package it.xabaras.android.vaderbreath

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.ToggleButton
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class VaderBreathActivityTest {
    /**
     * A new Players is built for each test instance, so its create listener records only this
     * test's players.
     */
    private val players = Players(RuntimeEnvironment.getApplication())

    private fun start() = Robolectric.buildActivity(VaderBreathActivity::class.java).setup().get()

    private fun banners(activity: Activity) = activity.findViewById<ViewGroup>(R.id.admob_view)

    @Test
    fun launcherOpensMainScreen() {
        val context = RuntimeEnvironment.getApplication()
        // Resolving the launch intent from the manifest checks which activity the launcher opens,
        // rather than naming that activity in the test.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()

        val toggle = activity.findViewById<ToggleButton>(R.id.playToggle)
        assertFalse(toggle.isChecked)
        assertNotNull(activity.findViewById(R.id.helpButton))
        assertNotNull(activity.findViewById(R.id.preferencesButton))
        assertNotNull(banners(activity))
        // A true result from onCreateOptionsMenu means the screen shows a menu. The PopupMenu only
        // supplies a Menu object without an action bar.
        assertTrue(activity.onCreateOptionsMenu(PopupMenu(activity, toggle).menu))
    }

    @Test
    fun toggleLoopsSavedSoundUntilUncheckedOrFinished() {
        val activity = start()
        val toggle = activity.findViewById<ToggleButton>(R.id.playToggle)

        toggle.isChecked = true
        // With nothing saved, the toggle plays the default sound, breath_alt.
        val first = players.awaitLooping("breath_alt")
        toggle.isChecked = false
        players.awaitStopped(first)

        toggle.isChecked = true
        val second = players.awaitLooping("breath_alt")
        // Finishing the screen alone, without unchecking the toggle, must stop the loop.
        activity.finish()
        players.awaitStopped(second)
    }

    @Test
    fun recreatingScreenStopsOldSoundAndRestoredToggleLoopsAgain() {
        val controller = Robolectric.buildActivity(VaderBreathActivity::class.java).setup()
        controller.get().findViewById<ToggleButton>(R.id.playToggle).isChecked = true
        val before = players.awaitLooping("breath_alt")

        // recreate() runs the destroy and create path with saved state. The old player must stop,
        // the toggle must come back checked, and a new player must loop.
        controller.recreate()
        players.awaitStopped(before)
        assertTrue(controller.get().findViewById<ToggleButton>(R.id.playToggle).isChecked)
        // assertNotSame makes sure the old player is not mistaken for the restarted one.
        assertNotSame(before, players.awaitLooping("breath_alt"))
    }

    private fun assertButtonOpensAndStops(buttonId: Int, screen: Class<*>) {
        val activity = start()
        val toggle = activity.findViewById<ToggleButton>(R.id.playToggle)
        toggle.isChecked = true
        val player = players.awaitLooping("breath_alt")

        activity.findViewById<android.view.View>(buttonId).performClick()

        // The next started intent must name the target screen. The toggle must also be unchecked,
        // so that its state matches the silence.
        assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(toggle.isChecked)
        players.awaitStopped(player)
    }

    @Test
    fun helpButtonOpensHelpAndStopsSound() = assertButtonOpensAndStops(R.id.helpButton, HelpActivity::class.java)

    @Test
    fun preferencesButtonOpensPreferencesAndStopsSound() =
        assertButtonOpensAndStops(R.id.preferencesButton, PreferencesActivity::class.java)

    @Test
    fun consentFormThenExactlyOneBanner() {
        val activity = start()
        // MobileAds keeps the configuration set at startup, so the test device ids can be read
        // back here.
        assertEquals(
            listOf(VaderBreathActivity.TEST_DEVICE, VaderBreathActivity.GALAXYA33_TEST_DEVICE),
            MobileAds.getRequestConfiguration().testDeviceIds
        )
        val form = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(form.isShowing)
        // There is no banner yet: while consent status is still REQUIRED, the form is shown first.
        assertEquals(0, banners(activity).childCount)

        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work posted after the form is closed. After that, exactly one banner has
        // been added.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, banners(activity).childCount)
        val banner = banners(activity).getChildAt(0) as AdView
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.adUnitId)
    }

    @Test
    fun failedConsentUpdateStillShowsBanner() {
        // simulateFailure is a static flag, so the finally block resets it and later tests stay
        // unaffected.
        UserMessagingPlatform.simulateFailure = true
        try {
            val activity = start()
            // No form is shown, yet the banner still loads after the failed consent update.
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals(1, banners(activity).childCount)
        } finally {
            UserMessagingPlatform.simulateFailure = false
        }
    }
}

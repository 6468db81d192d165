/*
 * Robolectric tests of the help screen. Each test builds a fresh HelpActivity through setup(),
 * clicks one of its buttons and reads the intent that Robolectric recorded as the next started
 * activity, then checks that intent's action and URI. A later phase turns on activity checking, so
 * that no start can resolve, and shows that the screen catches every failed start and stays open.
 */
package it.xabaras.android.vaderbreath

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    private fun start() = Robolectric.buildActivity(HelpActivity::class.java).setup().get()

    private fun click(activity: HelpActivity, buttonId: Int): Intent? {
        activity.findViewById<android.view.View>(buttonId).performClick()
        // nextStartedActivity removes the intent it returns, so each click reads only its own
        // start. It gives null when the click started nothing.
        return shadowOf(activity).nextStartedActivity
    }

    private fun assertViews(intent: Intent?, uri: String) {
        // The !! makes a click that started nothing fail here with a NullPointerException, not
        // with a mismatch.
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals(Uri.parse(uri), intent.data)
    }

    @Test
    fun versionLabelShowsVersionName() {
        val activity = start()
        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        assertEquals("Version $versionName", activity.findViewById<TextView>(R.id.version_label).text.toString())
        // This ties the test to the manifest's versionName, so changing the app's version means
        // updating this line.
        assertEquals("1.1", versionName)
    }

    @Test
    fun rateOpensOwnStoreListing() {
        assertViews(click(start(), R.id.rate_button), "market://details?id=it.xabaras.android.vaderbreath")
    }

    @Test
    fun linksOpenTheirPagesAndFailuresAreCaught() {
        val activity = start()
        assertViews(click(activity, R.id.other_apps_button), "http://play.google.com/store/search?q=pub:Sample Developer")
        assertViews(click(activity, R.id.webpage_button), "http://www.appmaker.example/info")
        assertViews(click(activity, R.id.contact_button), activity.getString(R.string.contacts_link))

        // With checkActivities(true), Robolectric throws when no activity resolves an intent. The
        // null results below show that all four clicks then start nothing and that the app catches
        // the failure rather than crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        for (button in listOf(R.id.rate_button, R.id.other_apps_button, R.id.webpage_button, R.id.contact_button)) {
            assertNull(click(activity, button))
        }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun privacyOpensCustomTab() {
        val intent = click(start(), R.id.privacy_button)
        assertViews(
            intent,
            "https://www.appmaker.example/privacy/android/generic/?appName=Vader%20Breath&themeColor=ff7c00"
        )
        // The session extra marks a Custom Tabs launch rather than a plain browser intent with the
        // same URI.
        assertTrue(intent!!.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun doneAndUpCloseScreen() {
        val done = start()
        done.findViewById<android.view.View>(R.id.help_done_button).performClick()
        assertTrue(done.isFinishing)

        val up = start()
        // clickMenuItem with android.R.id.home acts as a press on the action bar's Up arrow.
        shadowOf(up).clickMenuItem(android.R.id.home)
        assertTrue(up.isFinishing)
    }
}

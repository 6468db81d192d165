/*
 * Robolectric tests of the sound-choosing screen. They open its list dialog, tap items and press
 * dialog buttons, then check the SELECTED_SOUND_URI preference, the label and the checked row.
 * Players watches the looping previews at the same time. After each dialog button press, the main
 * looper is idled so that posted work runs before the asserts. One test then shows that the main
 * screen plays the saved choice.
 */
package it.xabaras.android.vaderbreath

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ToggleButton
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PreferencesActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val players = Players(context)
    /**
     * This is the preferences file that the app's saved choice is read back from.
     */
    private val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    private fun start() = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()

    private fun label(activity: PreferencesActivity) =
        activity.findViewById<TextView>(R.id.preferences_selected_sound).text.toString()

    private fun openList(activity: PreferencesActivity): AlertDialog {
        activity.findViewById<ImageButton>(R.id.preferences_sound_button).performClick()
        // The latest dialog is the sound list that the button click has just opened.
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun saved() = preferences.getString("SELECTED_SOUND_URI", null)

    @Test
    fun eachListPositionSavesItsSoundAndReopensChecked() {
        // Index i maps to a sound name and to the label "Sound i+1". For example, index 2 gives
        // breath2 and the label "Sound 3".
        for ((index, name) in listOf("breath", "breath_alt", "breath2").withIndex()) {
            val activity = start()
            val list = openList(activity)
            shadowOf(list).clickOnItem(index)
            press(list, DialogInterface.BUTTON_POSITIVE)
            assertEquals(soundUri(name).toString(), saved())
            assertEquals("Sound ${index + 1}", label(activity))

            // A new activity must read the saved choice back: both the label and the checked row
            // come from the preference.
            val reopened = start()
            assertEquals("Sound ${index + 1}", label(reopened))
            assertEquals(index, openList(reopened).listView.checkedItemPosition)
        }
    }

    @Test
    fun savedSoundIsCheckedAndChosenOneIsPreviewedThenPlayedByMainScreen() {
        val activity = start()
        // With nothing saved, "Sound 2" (breath_alt, index 1) is the default choice.
        assertEquals("Sound 2", label(activity))
        val list = openList(activity)
        assertEquals(listOf("Sound 1", "Sound 2", "Sound 3"), shadowOf(list).items.map { it.toString() })
        assertEquals(1, list.listView.checkedItemPosition)

        shadowOf(list).clickOnItem(2)
        // Tapping an item alone starts a looping preview, before any button is pressed.
        val preview = players.awaitLooping("breath2")
        press(list, DialogInterface.BUTTON_POSITIVE)

        // OK stops the preview. The main screen's toggle then loops the sound that has just been
        // saved.
        players.awaitStopped(preview)
        val main = Robolectric.buildActivity(VaderBreathActivity::class.java).setup().get()
        main.findViewById<ToggleButton>(R.id.playToggle).isChecked = true
        players.awaitLooping("breath2")
    }

    @Test
    fun cancelOrOkWithoutTapKeepsSavedSound() {
        // commit() writes synchronously, so the activity built next already reads breath2.
        preferences.edit().putString("SELECTED_SOUND_URI", soundUri("breath2").toString()).commit()
        val activity = start()

        val list = openList(activity)
        shadowOf(list).clickOnItem(0)
        val preview = players.awaitLooping("breath")
        press(list, DialogInterface.BUTTON_NEGATIVE)
        players.awaitStopped(preview)
        assertEquals(soundUri("breath2").toString(), saved())

        // Pressing OK without tapping an item keeps breath2 and its "Sound 3" label.
        press(openList(activity), DialogInterface.BUTTON_POSITIVE)
        assertEquals(soundUri("breath2").toString(), saved())
        assertEquals("Sound 3", label(activity))

        val backed = openList(activity)
        shadowOf(backed).clickOnItem(1)
        val backedPreview = players.awaitLooping("breath_alt")
        // Back acts like the negative button: the preview stops and the saved sound is unchanged.
        backed.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        players.awaitStopped(backedPreview)
        assertEquals(soundUri("breath2").toString(), saved())
    }

    @Test
    fun previewStopsWhenScreenIsDestroyed() {
        val controller = Robolectric.buildActivity(PreferencesActivity::class.java).setup()
        shadowOf(openList(controller.get())).clickOnItem(0)
        val preview = players.awaitLooping("breath")
        // Destroying the screen while the dialog is open must still stop the preview.
        controller.destroy()
        players.awaitStopped(preview)
    }

    @Test
    fun showsOneBanner() {
        val banners = start().findViewById<ViewGroup>(R.id.admob_view)
        assertEquals(1, banners.childCount)
        // Exactly one AdView child shows that the banner is added only once.
        assertTrue(banners.getChildAt(0) is AdView)
    }

    @Test
    fun upClosesScreen() {
        val activity = start()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}

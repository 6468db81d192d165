/*
 * Lets the user pick one of three bundled breathing sounds and stores it as a resource URI under
 * SELECTED_SOUND_URI in the app's private preferences, which the main screen reads each time
 * playback starts. The sound button opens a single-choice dialog; every tap records the index in
 * pendingSound and loops a preview through one AsyncPlayer. The OK and Cancel buttons both go to
 * soundListener, which stops the preview and, on OK only, copies pendingSound into selectedSound
 * and writes its URI. onCreate maps the stored URI back to an index for the label, and a banner ad
 * sized to the screen width fills its container.
 */
package it.xabaras.android.vaderbreath

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.media.AsyncPlayer
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class PreferencesActivity : AppCompatActivity(), View.OnClickListener,
        DialogInterface.OnClickListener
{

    // Index 0 to 2 of the saved sound; onCreate derives it from the stored URI, and afterwards it
    // changes only when OK is pressed.
    private var selectedSound: Int = 0
    // Index tapped in the open dialog but not yet confirmed; it is reset to selectedSound each
    // time the dialog opens, so Cancel never alters the saved choice.
    private var pendingSound: Int = 0

    private lateinit var soundLabel: TextView
    private lateinit var soundButton: ImageButton
    private var preferences: SharedPreferences? = null
    private var previewPlayer: AsyncPlayer? = null

    private lateinit var adContainerView: ViewGroup
    private lateinit var adView: AdView

    // Serves both dialog buttons: the preview is stopped in every case, and only the positive
    // button saves.
    private val soundListener: DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { dialog, option ->

            previewPlayer!!.stop()

            if (option == DialogInterface.BUTTON_POSITIVE) {
                selectedSound = pendingSound

                // Persist the chosen sound
                preferences!!.edit().apply {
                    // Index to URI: 1 is breath_alt, 2 is breath2, anything else is breath; the
                    // preview in onClick uses the same mapping and onCreate reverses it.
                    putString(
                        "SELECTED_SOUND_URI",
                        if (selectedSound == 1) "android.resource://it.xabaras.android.vaderbreath/raw/breath_alt"
                        else if (selectedSound == 2) "android.resource://it.xabaras.android.vaderbreath/raw/breath2"
                        else "android.resource://it.xabaras.android.vaderbreath/raw/breath"
                    )
                    // commit writes synchronously, so the value is stored before the label changes
                    // and before the main screen can read it again.
                    commit()
                }
                // The label is 1-based, so index 1 is shown as sound number 2.
                soundLabel.text = getString(R.string.sound_number, selectedSound + 1)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        soundLabel = findViewById(R.id.preferences_selected_sound)
        soundButton = findViewById(R.id.preferences_sound_button)
        // Same file name and key that the main activity reads, which is how the two screens share
        // the choice.
        preferences = getSharedPreferences(packageName + "_preferences", MODE_PRIVATE)
        previewPlayer = AsyncPlayer("VaderBreathPrefs")

        // Reflect the saved sound in the label and in the selection
        val persistedSound = preferences?.getString(
            "SELECTED_SOUND_URI",
            "android.resource://it.xabaras.android.vaderbreath/raw/breath_alt"
        )
        // With nothing stored the default is breath_alt, shown as sound 2; any URI matching
        // neither of the first two, including breath2, maps to index 2.
        when (persistedSound) {
            "android.resource://it.xabaras.android.vaderbreath/raw/breath" -> {
                soundLabel.text = getString(R.string.sound_number, 1)
                selectedSound = 0
            }
            "android.resource://it.xabaras.android.vaderbreath/raw/breath_alt" -> {
                soundLabel.text = getString(R.string.sound_number, 2)
                selectedSound = 1
            }
            else -> {
                soundLabel.text = getString(R.string.sound_number, 3)
                selectedSound = 2
            }
        }

        soundButton.setOnClickListener(this)

        // Banner ad
        adView = AdView(this)
        adView.adUnitId = getString(R.string.banner_ad_unit_id)
        adView.setAdSize(buildAdSize())

        adContainerView = findViewById(R.id.admob_view)
        adContainerView.addView(adView)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Called when a sound in the list is clicked; plays it as a preview.
     *
     * @param dialog that was clicked
     * @param which the position of the sound in the list
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only the pending choice changes here; nothing is written until OK.
        pendingSound = which

        previewPlayer?.stop()

        // Stream played as preview
        val uri = Uri.parse(
            if (pendingSound == 1) "android.resource://it.xabaras.android.vaderbreath/raw/breath_alt"
            else if (pendingSound == 2) "android.resource://it.xabaras.android.vaderbreath/raw/breath2"
            else "android.resource://it.xabaras.android.vaderbreath/raw/breath"
        )

        // Looping is on, so the preview repeats until a dialog button, cancelling the dialog or
        // leaving the screen stops it.
        previewPlayer!!.play( this, uri, true, AudioManager.STREAM_MUSIC)
    }

    // Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
    // 2.75 gives 392.7, truncated to 392 dp.
    private fun buildAdSize(): AdSize {
        val displayMetrics = resources.displayMetrics
        val adWidthPixels = displayMetrics.widthPixels
        val density = displayMetrics.density
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.preferences_sound_button) {
            // Discards an unconfirmed pick left over from an earlier dialog that was cancelled, so
            // the list opens on the saved sound.
            pendingSound = selectedSound
            val soundDialogBuilder = AlertDialog.Builder(this).setTitle(R.string.app_name)
            val sounds: Array<CharSequence> =
                arrayOf(
                    getString(R.string.sound_number, 1),
                    getString(R.string.sound_number, 2),
                    getString(R.string.sound_number, 3))

            // The list opens with the saved sound checked. Taps go to the DialogInterface onClick
            // above, the buttons go to soundListener, and back or an outside tap stops the preview.
            soundDialogBuilder
                .setSingleChoiceItems(sounds, selectedSound, this@PreferencesActivity)
                .setPositiveButton( android.R.string.ok, soundListener )
                .setNegativeButton( android.R.string.cancel, soundListener )
                .setOnCancelListener { previewPlayer?.stop() }
                .show()
        }
    }

    override fun onDestroy() {
        // A preview still looping when the screen goes, e.g. on rotation, could not be stopped later.
        previewPlayer?.stop()
        // Stopping before super keeps the player silent once this screen is gone, since no other
        // screen holds a reference to it.
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            else -> false
        }
    }
}

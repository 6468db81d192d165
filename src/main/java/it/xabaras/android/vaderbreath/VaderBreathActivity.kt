/*
 * Main screen: a toggle loops the breathing sound chosen on the preferences screen through one
 * AsyncPlayer, and the help and preferences buttons open those screens while turning the toggle
 * off, which stops the sound. In parallel, onCreate asks the User Messaging Platform for consent
 * status and initializes the Mobile Ads SDK. The consent callbacks set canLoadAds through
 * setCanLoadAds, the SDK callback calls loadAdIfReady, and the banner is built only once
 * canLoadAds is true; adLoaded keeps it to a single banner whichever path arrives first. finish
 * and onDestroy both stop and release the player.
 */
package it.xabaras.android.vaderbreath

import android.content.Intent
import android.content.SharedPreferences
import android.media.AsyncPlayer
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class VaderBreathActivity : AppCompatActivity() {
    private var preferences: SharedPreferences? = null
    private var player: AsyncPlayer? = null

    private var playToggle: ToggleButton? = null

    private lateinit var adContainerView: ViewGroup
    private lateinit var adView: AdView

    private lateinit var consentInformation: ConsentInformation
    private lateinit var consentForm: ConsentForm
    private var canLoadAds: Boolean = false
    private var adLoaded: Boolean = false

    /**
     * Ends the loop as soon as the screen is closed through finish; setting the player to null
     * makes the later onDestroy check skip it.
     */
    override fun finish() {
        if (player != null) {
            player!!.stop()
            player = null
        }
        super.finish()
    }

    /** Requests consent information updates from the Google User Messaging Platform.  */
    private fun requestConsentInfo() {
        // The debug geography forces the EEA consent flow only on devices whose hashed ids are
        // added here; other devices keep their real geography.
        val debugSettings: ConsentDebugSettings = ConsentDebugSettings.Builder(this)
            .setDebugGeography(
                ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA,
            )
            .addTestDeviceHashedId(GALAXYA33_CONSENT_TEST_DEVICE)
            .addTestDeviceHashedId(PIXEL2_CONSENT_TEST_DEVICE)
            .build()

        val params: ConsentRequestParameters = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .setConsentDebugSettings(debugSettings)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // Both outcomes arrive asynchronously: success may lead to loading a form, while failure
        // allows ads at once.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            { onConsentInfoUpdated(this@VaderBreathActivity) },
            { formError: FormError -> onConsentInfoFailed(this@VaderBreathActivity, formError) }
        )
    }

    /** Callback for consent info update success: loads the consent form if available.  */
    private fun onConsentInfoUpdated(activity: VaderBreathActivity) {
        // When no form is available this callback does nothing, so canLoadAds keeps its previous
        // value.
        if (consentInformation.isConsentFormAvailable) {
            activity.loadConsentForm()
        }
    }

    /** Callback for consent info update failure: allows ads anyway.  */
    private fun onConsentInfoFailed(activity: VaderBreathActivity, formError: FormError?) {
        activity.setCanLoadAds(true)
    }

    /** Loads a consent form. Shows it immediately if consent status is REQUIRED.  */
    private fun loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            { consentForm ->
                this.consentForm = consentForm
                // The form is loaded even when no answer is needed; in that case ads are allowed
                // at once and the form is only kept in consentForm.
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm.show(this,
                        { formError -> onConsentFormDismissed(this, formError) })
                } else {
                    setCanLoadAds(true)
                }
            },
            { formError -> onConsentFormFailed(this, formError) })
    }

    /** Callback for form dismissal: allows ads once consent is obtained, then re-loads the form.  */
    private fun onConsentFormDismissed(activity: VaderBreathActivity, formError: FormError?) {
        // Ads are allowed here only with status OBTAINED; loadConsentForm then runs again, which
        // shows the form again if the status is still REQUIRED and otherwise allows ads.
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            activity.setCanLoadAds(true)
        }
        activity.loadConsentForm()
    }

    /** Callback for form load failure: allows ads anyway.  */
    private fun onConsentFormFailed(activity: VaderBreathActivity, formError: FormError?) {
        activity.setCanLoadAds(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_vader_breath)
        // Hardware volume keys adjust the music stream, the same stream the player uses.
        this.volumeControlStream = AudioManager.STREAM_MUSIC

        preferences = getSharedPreferences(packageName + "_preferences", MODE_PRIVATE)
        player = AsyncPlayer("VaderBreath")

        playToggle = findViewById(R.id.playToggle)
        playToggle?.let {
            // Checked starts a looping play of the saved URI and unchecked stops it; unchecking
            // from code through resetPlayToggle fires this listener too.
            it.setOnCheckedChangeListener { _, isChecked ->
                if(isChecked) { // play

                    // Read on every press, so a sound changed on the preferences screen takes
                    // effect on the next play; with nothing stored it falls back to breath_alt.
                    val breathSoundName =
                        preferences?.getString(
                            "SELECTED_SOUND_URI",
                            "android.resource://it.xabaras.android.vaderbreath/raw/breath_alt"
                        )
                    val breathSound: Uri? = Uri.parse(breathSoundName)

                    player!!.play(this, breathSound, true, AudioManager.STREAM_MUSIC)

                } else { // stop
                    player!!.stop()
                }
            }
        }

        // Consent and SDK initialization run independently; the banner appears whenever canLoadAds
        // becomes true, before or after initialization completes.
        requestConsentInfo()

        MobileAds.initialize(this) { initializationStatus: InitializationStatus ->
            initializeMobileAds(this@VaderBreathActivity, initializationStatus)
        }

        // Buttons
        val helpButton = findViewById<ImageButton>(R.id.helpButton)
        val preferencesButton = findViewById<ImageButton>(R.id.preferencesButton)

        helpButton.setOnClickListener { view -> openHelp(this@VaderBreathActivity, view) }
        preferencesButton.setOnClickListener { view -> openPreferences(this@VaderBreathActivity, view) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_vader_breath, menu)
        return true
    }

    private fun initializeMobileAds(activity: VaderBreathActivity, initializationStatus: InitializationStatus) {
        // Requests from the devices listed here get test ads instead of live ones.
        val testDeviceIds: List<String?> = listOf(
            TEST_DEVICE,
            GALAXYA33_TEST_DEVICE
        )
        val configuration: RequestConfiguration =
            RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)
        activity.loadAdIfReady()
    }

    private fun openHelp(activity: VaderBreathActivity, view: View?) {
        val helpIntent = Intent(activity.applicationContext, HelpActivity::class.java)
        activity.startActivity(helpIntent)
        // Unchecking the toggle runs its listener, which stops the looping sound as the other
        // screen opens.
        activity.resetPlayToggle()
    }

    private fun openPreferences(activity: VaderBreathActivity, view: View?) {
        val preferencesIntent = Intent(activity.applicationContext, PreferencesActivity::class.java)
        activity.startActivity(preferencesIntent)
        activity.resetPlayToggle()
    }

    override fun onDestroy() {
        // Stop the looping sound and drop the player reference
        if (player != null) {
            player!!.stop()
            player = null
        }
        super.onDestroy()
    }

    /**
     * Same conversion as on the preferences screen, e.g. 720 px at density 2.0 gives 360 dp.
     */
    private fun buildAdSize(): AdSize {
        val displayMetrics = resources.displayMetrics
        val adWidthPixels = displayMetrics.widthPixels
        val density = displayMetrics.density
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun setCanLoadAds(canLoad: Boolean) {
        this.canLoadAds = canLoad
        loadAdIfReady()
    }

    private fun loadAdIfReady() {
        // Both the consent callbacks and the SDK callback reach this method; adLoaded stops a
        // second call from adding another AdView to the container.
        if (canLoadAds && !adLoaded) {
            adView = AdView(this)
            adView.adUnitId = getString(R.string.banner_ad_unit_id)
            adView.setAdSize(buildAdSize())
            adContainerView = findViewById(R.id.admob_view)
            adContainerView.addView(adView)
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            adLoaded = true
        }
    }

    private fun resetPlayToggle() {
        // playToggle is assigned in onCreate, before either button that calls this can be tapped.
        playToggle!!.isChecked = false
    }

    /**
     * Hashed device ids: the two consent ids enable the debug geography, the other two mark ad
     * test devices.
     */
    companion object {
        // Google AdMob Test device ID
        private val PIXEL2_CONSENT_TEST_DEVICE = "55ADBB739C648EC079094C4861EB97FC"
        private val GALAXYA33_CONSENT_TEST_DEVICE = "A23E126BE879DFE373471E28C14DC4F4"
        val TEST_DEVICE: String = "06F892863AB11DAAD33B85FF8DBBB95D"
        val GALAXYA33_TEST_DEVICE: String = "B3EEABB8EE11C2BE770B684D95219ECB"
    }
}

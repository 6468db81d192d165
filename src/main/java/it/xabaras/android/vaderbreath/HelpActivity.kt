/*
 * Shows a help screen with the app version and buttons that hand off to outside apps: the app's
 * store listing for rating, a publisher search, an info page, a contact link and a privacy policy
 * in a Custom Tab. onCreate wires every action button to this activity's onClick, which dispatches
 * by view id to a helper that builds and starts a view intent. Each launch catches its own
 * failure, so with no handler the tap leaves the screen as it is. The done button and the action
 * bar up arrow both close the activity.
 */
package it.xabaras.android.vaderbreath

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent

class HelpActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Opens a Google Play search through whatever app handles an http view intent; any exception
     * from starting it is swallowed, so the tap simply does nothing.
     */
    private fun openPublisherStore() {
        try {
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/search?q=pub:Sample Developer")
            )
            startActivity(browserIntent)
        } catch (e: Exception) {
        }
    }

    private fun openContactLink() {
        try {
            // The target address is read from a string resource rather than written in code.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.contacts_link)))
            startActivity(browserIntent)
        } catch (ex: Exception) {
        }
    }

    private fun openInfoPage() {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/info"))
            startActivity(browserIntent)
        } catch (ex: Exception) {
        }
    }

    private fun openPrivacyPolicy() {
        try {
            // Opens the policy in a Custom Tab inside this task instead of switching to a separate
            // browser app; any exception from launching is caught and ignored.
            val customTabsIntent = CustomTabsIntent.Builder().build()
            customTabsIntent.launchUrl(
                this,
                Uri.parse("https://www.appmaker.example/privacy/android/generic/?appName=Vader%20Breath&themeColor=ff7c00")
            )
        } catch (ex: Exception) {
        }
    }

    override fun onClick(v: View) {
        // An id not listed here falls through the when with no action.
        when (v.id) {
            R.id.rate_button -> {
                val marketIntent = Intent(Intent.ACTION_VIEW)
                // Built from the runtime package name, so the link always points at the listing of
                // the package that is actually installed.
                marketIntent.data = Uri.parse("market://details?id=$packageName")
                try {
                    startActivity(marketIntent)
                } catch (ex: ActivityNotFoundException) {
                    // No app handles the market scheme, so the help screen stays open.
                }
            }

            R.id.other_apps_button -> openPublisherStore()
            R.id.webpage_button -> openInfoPage()
            R.id.contact_button -> openContactLink()
            R.id.privacy_button -> openPrivacyPolicy()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.app_name)

        var version: String?
        try {
            // versionName may be null, hence the nullable variable; a missing package falls back
            // to the fixed version string.
            version = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            version = "1.0"
        }
        // The raw version, or the fallback, fills the argument of a format resource, so the label
        // shows formatted text rather than the bare name.
        version = getString(R.string.help_version_format, version)

        findViewById<ImageButton>(R.id.help_done_button).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.version_label).text = version

        // All five action buttons share this activity as their listener, and onClick tells them
        // apart by view id.
        findViewById<View>(R.id.rate_button).setOnClickListener(this)
        findViewById<View>(R.id.webpage_button).setOnClickListener(this)
        findViewById<View>(R.id.other_apps_button).setOnClickListener(this)
        findViewById<View>(R.id.contact_button).setOnClickListener(this)
        findViewById<View>(R.id.privacy_button).setOnClickListener(this)
    }

    /**
     * Only the up arrow is handled, by closing the screen; returning false for other items leaves
     * them to the framework.
     */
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

package com.torbedor.eva.main.impl.privacy

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.account.api.account
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.eva.main.impl.R
import com.torbedor.mmkvstore.KVStorage
import org.json.JSONObject

/** The privacy consent, kept in the app's storage, and the dialog that asks for it. */
object PrivacyProvider : KVStorage(), IPrivacyProvider, ITrackable {
    private const val STORE = "privacy_config"
    private const val KEY_AGREED = "privacy_agreed"
    private const val KEY_NETWORK_ALLOWED = "network_allowed"
    private const val KEY_DISAGREED_COUNT = "privacy_disagreed_count"

    internal var dialog: AlertDialog? = null

    override fun getPrivacyDisagreedCount(): Int = obtainSP(STORE).getInt(KEY_DISAGREED_COUNT, 0)

    override fun setPrivacyDisagreedCount(count: Int) = doCommit(obtainEditor(STORE).putInt(KEY_DISAGREED_COUNT, count))

    override fun isPrivacyAgreed(): Boolean = obtainSP(STORE).getBoolean(KEY_AGREED, false)

    override fun setPrivacyAgreed(agreed: Boolean) = doCommit(obtainEditor(STORE).putBoolean(KEY_AGREED, agreed))

    override fun isNetworkAllowed(): Boolean = obtainSP(STORE).getBoolean(KEY_NETWORK_ALLOWED, false)

    override fun setNetworkAllowed(allowed: Boolean) = doCommit(obtainEditor(STORE).putBoolean(KEY_NETWORK_ALLOWED, allowed))

    /** Agree: consent and network are allowed, then 1. Disagree: one more refusal counted, then 2. */
    override fun showPrivacyDialog(activity: Activity, callback: (Int) -> Unit) {
        dialog?.takeIf { it.isShowing }?.dismiss()
        val res = RePlugin.getPluginContext()
        dialog = AlertDialog.Builder(activity)
            .setTitle(res.getString(R.string.privacy_dialog_title))
            .setMessage(res.getString(R.string.privacy_dialog_message))
            .setCancelable(false)
            .setPositiveButton(res.getString(R.string.privacy_dialog_agree)) { _, _ ->
                setPrivacyAgreed(true)
                setNetworkAllowed(true)
                dialog = null
                callback(1)
            }
            .setNegativeButton(res.getString(R.string.privacy_dialog_disagree)) { _, _ ->
                setPrivacyDisagreedCount(getPrivacyDisagreedCount() + 1)
                dialog = null
                callback(2)
            }
            .show()
    }

    /** Tracks the consent once an account exists to tie it to. */
    internal fun trackConsent() {
        doTrackEvent("privacy_agree", JSONObject().put("agreed", isPrivacyAgreed()).put("account", account().name))
    }
}

/** Whether the privacy dialog is on screen. */
fun isPrivacyDialogShowing(): Boolean = PrivacyProvider.dialog?.isShowing == true

/** Tracks the privacy consent (after the account became known). */
fun trackPrivacyEvent() = PrivacyProvider.trackConsent()

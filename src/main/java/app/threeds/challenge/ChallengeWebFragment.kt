/*
 * Shows the ACS HTML challenge in one web view that is created lazily and kept for the fragment's
 * lifetime, loading the base64url-decoded acsHTML or acsHTMLRefresh from challengeResponse. The
 * WebChallenge methods forward actions such as submit, cancel, whitelist and orientation to the
 * base fragment's helpers. Child views found by findChildView are cached until clearViewCache or
 * onDestroyView empties the cache.
 */
package app.threeds.challenge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import co.omise.android.threeds.BuildConfig
import co.omise.android.threeds.R

import com.nimbusds.jose.util.Base64URL
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.WebChallenge

internal class ChallengeWebFragment : ChallengeBaseFragment(), WebChallenge {

    private val webViewClient by lazy { ChallengeWebViewClient(this) }
    /**
     * Built on first access through requireWebView and needs an attached context; the same
     * instance is reused when the fragment's view is recreated.
     */
    private val webView by lazy {
        ChallengeWebView(requireContext(), null, -1).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setWebViewClientInternal(this@ChallengeWebFragment.webViewClient)
        }
    }
    /**
     * Created on demand by viewCache() and emptied, never reset to null.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = if (BuildConfig.BUILD_TYPE == "uat")
        ScrollView(context?.applicationContext).apply {
            id = R.id.webview_container
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Wrap-content height lets the scroll view scroll through long ACS pages.
            addView(
                requireWebView().apply { (parent as? ViewGroup)?.removeView(this) }, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        } else
        requireWebView()


    /**
     * When acsHTML is null nothing is loaded and the web view is returned showing whatever it held
     * before.
     */
    override fun createAcsView(): View? {
        val acsHtml = challengeResponse?.acsHTML
        if (acsHtml != null) {
            val html = Base64URL.from(acsHtml).decodeToString()
            requireWebView().loadDataWithBaseURL(
                null,
                html,
                "text/html",
                "UTF-8",
                null
            )
        }
        return requireWebView()
    }

    override fun showAcsHtmlRefresh() {
        val acsHtml = challengeResponse?.acsHTMLRefresh
        if (acsHtml != null) {
            val html = Base64URL.from(acsHtml).decodeToString()
            requireWebView().loadDataWithBaseURL(
                null,
                html,
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    override fun clickSubmitButton() {
        submitChallenge()
    }

    override fun clickCancelButton() {
        cancelChallenge()
    }

    override fun setWhitelistChecked(checked: Boolean) {
        whitelistCheckBox().isChecked = checked
    }

    override fun getChallengeType(): ChallengeType = ChallengeType.HTML_UI

    override fun expandTextsBeforeScreenshot() {
        expandTexts()
    }

    override fun getWebView(): Any = requireWebView()

    override fun setLandscapeOrientation(isLandscape: Boolean) {
        applyLandscapeOrientation(isLandscape)
    }

    /**
     * Only views actually found are cached, so a missing id is looked up again on each call.
     */
    override fun findChildView(id: Int): View? =
        viewCache().get(id) ?: view?.findViewById<View>(id)?.also { viewCache().put(id, it) }

    private fun viewCache() =
        viewCache ?: HashMap<Int, View?>().also { viewCache = it }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped.
        viewCache?.clear()
    }

    private fun requireWebView(): ChallengeWebView = webView
}

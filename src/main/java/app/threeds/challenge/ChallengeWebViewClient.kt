/*
 * Turns WebView navigation to the fixed challenge URL into a submit, where its query string
 * becomes the fragment's entry data.
 */
package app.threeds.challenge

import android.webkit.WebView
import android.webkit.WebViewClient

internal class ChallengeWebViewClient(private val fragment: ChallengeBaseFragment) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (!url.substringBefore('?').equals("https://emv3ds/challenge", ignoreCase = true)) return false
        // Without '?' the entry is empty, not the whole URL.
        fragment.challengeHTMLDataEntry = url.substringAfter('?', "")
        fragment.submitChallenge()
        return true
    }
}

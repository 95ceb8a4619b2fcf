/*
 * A WebView whose only addition is setWebViewClientInternal, which passes the client straight to
 * setWebViewClient.
 */
package app.threeds.challenge

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

internal class ChallengeWebView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    WebView(context, attrs, defStyleAttr) {

    fun setWebViewClientInternal(client: WebViewClient) = setWebViewClient(client)
}

// Stand-in for the UL 3-D Secure test harness's library.
package com.ults.listeners.challenges

import android.view.View
import com.ults.listeners.ChallengeType

interface WebChallenge {
    fun clickSubmitButton()
    fun clickCancelButton()
    fun setWhitelistChecked(checked: Boolean)
    fun getChallengeType(): ChallengeType
    fun expandTextsBeforeScreenshot()
    fun getWebView(): Any
    fun setLandscapeOrientation(isLandscape: Boolean)
    fun findChildView(id: Int): View?
    fun clearViewCache()
}

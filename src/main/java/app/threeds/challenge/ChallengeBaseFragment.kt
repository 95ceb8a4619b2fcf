/*
 * Base class for challenge screens. It shares the activity's ChallengeViewModel and rebuilds its
 * ACS view each time a result arrives. It sends submit and cancel CReqs built from the view
 * model's challengeInfo, plus the entered HTML data and the whitelist box. Subclasses supply view
 * creation, the refresh page, child lookup and cache clearing.
 */
package app.threeds.challenge

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.CheckBox

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import co.omise.android.threeds.data.models.ChallengeEventType
import co.omise.android.threeds.data.models.WhitelistingDataEntry
import co.omise.android.threeds.parameters.ChallengeParameters

internal abstract class ChallengeBaseFragment : Fragment() {
    /**
     * This is scoped to the activity, so it is the instance ChallengeActivity created. It must not
     * be read before the fragment is attached, because requireActivity throws then.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity())[ChallengeViewModel::class.java] }
    private val whitelistCheckBox by lazy { CheckBox(requireContext()) }

    /**
     * ChallengeWebViewClient sets this from the form's query string just before calling
     * submitChallenge. It stays set for later submits.
     */
    var challengeHTMLDataEntry: String? = null

    /**
     * This is null until a response has been stored in the repository.
     */
    val challengeResponse get() = viewModel.repository.challengeResponse

    abstract fun createAcsView(): View?

    abstract fun showAcsHtmlRefresh()

    abstract fun findChildView(id: Int): View?

    abstract fun clearViewCache()

    /**
     * Observing with viewLifecycleOwner drops the observer when the view is destroyed. LiveData
     * hands the latest result to the new observer, so a rebuilt view shows the current page. The
     * cache is cleared before the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) =
        viewModel.result.observe(viewLifecycleOwner) {
            clearViewCache()
            createAcsView()
        }

    /**
     * The whitelist entry is Y only while the box is checked. Otherwise it is null and left out of
     * the JSON.
     */
    fun submitChallenge() = viewModel.sendChallengeEvent(
        ChallengeEventType.CHALLENGE,
        ChallengeParameters(
            viewModel.challengeInfo,
            challengeHTMLDataEntry = challengeHTMLDataEntry,
            whitelistingDataEntry = WhitelistingDataEntry.WHITELISTED.takeIf { whitelistCheckBox.isChecked }
        )
    )

    fun cancelChallenge() =
        viewModel.sendChallengeEvent(ChallengeEventType.CANCEL, ChallengeParameters(viewModel.challengeInfo, challengeCancel = "01"))

    fun whitelistCheckBox() = whitelistCheckBox

    fun expandTexts() = Unit

    fun applyLandscapeOrientation(isLandscape: Boolean) {
        requireActivity().requestedOrientation =
            if (isLandscape) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

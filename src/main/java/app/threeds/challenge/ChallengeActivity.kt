/*
 * Runs one challenge screen. onCreate reads the transaction from the intent and gets a
 * ChallengeViewModel scoped to this activity. On first creation only, it sends the first CReq and
 * starts the timeout in the view model's scope. Each result then either finishes the activity or
 * adds the web fragment once, and any timeout emission finishes it. The receiver in the companion
 * must be set before the activity starts, because the view model is built with it.
 */
package app.threeds.challenge

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import co.omise.android.threeds.core.ChallengeStatusReceiver
import co.omise.android.threeds.data.models.ChallengeCompletionIndicator
import co.omise.android.threeds.data.models.ChallengeEventType
import co.omise.android.threeds.data.models.ChallengeInformation
import co.omise.android.threeds.parameters.ChallengeParameters

import kotlinx.coroutines.launch

class ChallengeActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra throws here, because the cast does not accept null.
        val challengeInfo = intent.getSerializableExtra(EXTRA_CHALLENGE_INFO) as ChallengeInformation
        val viewModel = ViewModelProvider(this, viewModelFactory {
            // The initializer runs only when this activity's store has no view model yet, so
            // challengeInfo and the receiver are taken from the first creation.
            initializer { ChallengeViewModel(challengeInfo, statusReceiver, ChallengeRepository(challengeInfo)) }
        })[ChallengeViewModel::class.java]
        // A recreated activity gets the same view model back. Skipping this block on recreation
        // keeps the first CReq and the timer from running twice.
        if (savedInstanceState == null) {
            viewModel.sendChallengeEvent(ChallengeEventType.CHALLENGE, ChallengeParameters(challengeInfo))
            viewModel.viewModelScope.launch { TimeoutCoroutine(viewModel).execute() }
        }
        viewModel.result.observe(this) {
            val event = it.getOrNull()
            if (event?.type == ChallengeEventType.CANCEL) statusReceiver?.cancelled()
            when {
                event?.type != ChallengeEventType.CHALLENGE
                    || event.response.challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_COMPLETED -> finish()
                fragment() == null ->
                    supportFragmentManager.beginTransaction().add(android.R.id.content, ChallengeWebFragment()).commit()
            }
        }
        viewModel.timeout.observe(this) { finish() }
    }

    override fun onRestart() {
        super.onRestart()
        // The fragment is null until the first N reply adds it, so a restart before then does
        // nothing.
        fragment()?.showAcsHtmlRefresh()
    }

    private fun fragment() = supportFragmentManager.findFragmentById(android.R.id.content) as ChallengeBaseFragment?

    companion object {
        const val EXTRA_CHALLENGE_INFO = "challengeInfo"

        // A null value skips the cancelled() call above.
        var statusReceiver: ChallengeStatusReceiver? = null
    }
}

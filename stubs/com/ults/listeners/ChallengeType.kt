// Stand-in for the UL 3-D Secure test harness's library.
package com.ults.listeners

enum class ChallengeType {
    HTML_UI
}

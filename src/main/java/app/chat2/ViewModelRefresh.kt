package app.chat2

import Q.b
import Q.q1_2

/**
 * Wraps b() in a suspend function so it can be launched from a scope.
 */
internal suspend fun viewModelRefresh(viewModel: q1_2) {
    viewModel.b()
}

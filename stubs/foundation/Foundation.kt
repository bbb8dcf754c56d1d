// Stands for Compose foundation's MutatePriority and ScrollState.
package foundation

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.ScrollState

typealias MutationPriority = MutatePriority
typealias ScrollPosition = ScrollState

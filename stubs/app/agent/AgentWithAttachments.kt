// Stands for Material3's SheetState; isReady() is isVisible.
@file:OptIn(ExperimentalMaterial3Api::class)

package app.agent

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

typealias AgentWithAttachments = SheetState

fun SheetState.isReady(): Boolean = isVisible

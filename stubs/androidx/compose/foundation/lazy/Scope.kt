// Stands for LazyItemScope.fillParentMaxSize under an R8 name.
package androidx.compose.foundation.lazy

import androidx.compose.ui.Modifier

object a_2 {
    fun a(scope: LazyItemScope) = with(scope) { Modifier.fillParentMaxSize() }
}

// Material3's component tokens as the ui kit reads them: elevations in dp, colour roles as the
// 1-based index of ColorSchemeKeyTokens (18 OnSurface, 19 OnSurfaceVariant, 44 SurfaceVariant).
package tokens

object CardTokens {
    val elevation = 0f
    val pressedElevation = 0f
    val focusElevation = 0f
    val hoverElevation = 1f
    val draggedElevation = 6f
    val disabledElevation = 0f
    val disabledContainerRole = 44
}

object ColorRoles {
    val selectedContainer = 18
    val unselectedOutline = 19
    val mark = 19
    val disabledSelectedContainer = 18
    val disabledUnselectedOutline = 18
    val disabledMark = 18
}

object IconButtonTokens {
    val stateLayerSize = 40f
}

object SheetTokens {
    val elevation = 1f
}

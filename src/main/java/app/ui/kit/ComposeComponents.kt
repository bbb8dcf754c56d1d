package app.ui.kit

import android.content.Context
import android.view.View
import androidx.compose.material3.MinimumInteractiveModifier
import androidx.compose.ui.input.pointer.SuspendPointerInputElement
import androidx.compose.ui.semantics.ClearAndSetSemanticsElement
import animation.Animations
import animation.TweenConfig
import callbacks.DensityLambda
import effects.DisposeLambda
import graphics.ColorValue
import graphics.Drawing
import graphics.Position
import helpers.FadeListLambda
import helpers.ScrimDrawLambda
import helpers.TextStyleRestarter
import keyhash.KeyHashUpdater
import layout.BoxRules
import layout.IndexedLambda
import layout.InsetsHolders
import layout.PairLambda
import layout.TripleLambda
import layout.WrappedInsets
import measure.ScopeLambda
import persist.SaverLambda
import pointer.PointerHandler
import popup.PopupOptions
import popup.Popups
import presets.Presets
import restart.FadeRestarter
import restart.ProviderRestarter
import ripple.RippleLocals
import ripple.Ripples
import runtime.Effects
import runtime.Slots
import saveable.SaveableState
import text.DefaultStyle
import text.StyleLocal
import tokens.CardTokens
import tokens.ColorRoles
import tokens.IconButtonTokens
import tokens.SheetTokens
import java.util.UUID
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.LocalContentColor
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.coroutineScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.ui.platform.AccessibilityManager
import androidx.compose.ui.platform.LocalAccessibilityManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.SheetState
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHostState
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import runtime.call
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.Canvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.window.SecureFlagPolicy
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.layout.materializerOf

object ComposeComponents {
    /**
     * Composition local whose default is a single DefaultStyle instance, created when the object
     * is first initialized.
     */
    @JvmField
    val styleLocal = StyleLocal(DefaultStyle())

    /**
     * Ripple alphas in RippleAlpha's parameter order: dragged 0.16, focused 0.12, hovered 0.08,
     * pressed 0.12.
     */
    @JvmField
    val rippleAlpha = RippleAlpha(0.16f, 0.12f, 0.08f, 0.12f)

    /**
     * Card is a Surface whose colors and elevation may be defaulted: bit 4 of `defaults` swaps
     * colors for the palette's cached card colors, and bit 8 swaps elevation for
     * rememberElevation. Dirty slots are 0 modifier, 1 shape, 2 colors, 3 elevation, 4 always
     * static, 5 content.
     */
    @JvmStatic
    fun Card(
        modifier: Modifier,
        shape: Shape,
        colors: CardColorSet,
        elevation: CardElevationSet,
        content: ComposableLambda,
        composer: Composer,
        changed: Int,
        defaults: Int
    ) {
        composer.startRestartGroup(1179621553)
        // Each parameter owns three bits, starting at bit 1 for slot 0. When the caller left slot
        // 0 undecided (bits 1–2 clear), the composer is asked and writes 4 for different or 2 for
        // same; otherwise the caller's bits are kept. Bit 0 passes through and is tested again
        // when defaults are resolved.
        var dirty = if ((changed and 6) == 0) (if (composer.changed(modifier)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(shape)) 32 else 16)
        }
        var currentColors = colors
        if ((changed and 0x180) == 0) {
            // With bit 4 of `defaults` set, colors is not compared and its slot is marked same
            // (128), because the argument is replaced by themeColors before use.
            dirty = dirty or (if ((defaults and 4) == 0 && composer.changed(colors)) 256 else 128)
        }
        var currentElevation = elevation
        if ((changed and 0xc00) == 0) {
            // Same rule for elevation with bit 8: a defaulted elevation is marked same (1024)
            // without a composer.changed call.
            dirty = dirty or (if ((defaults and 8) == 0 && composer.changed(elevation)) 2048 else 1024)
        }
        // Slot 4 has no compared argument, so 0x6000 writes the static pattern and the skip test
        // counts it as unchanged.
        dirty = dirty or 0x6000
        if ((0x30000 and changed) == 0) {
            // content is compared by identity, so a new lambda instance counts as a change even if
            // it does the same thing.
            dirty = dirty or (if (composer.changedInstance(content)) 131072 else 65536)
        }
        // Mask 0x12493 keeps bit 0 and the low bit of each of the six slots; that low bit is set
        // for same (2) and static (6) and clear for different (4). Example: modifier 2, shape 16,
        // the two defaulted slots 128 and 1024, static slot 4 giving 0x2000 after masking, content
        // 65536 add up to 74898, so the body is skipped while the composer is skipping.
        if ((0x12493 and dirty) == 74898 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.startDefaults()
            // With bit 0 set and defaults still valid, the default expressions are skipped and the
            // arguments are used as passed. The defaulted slots are cleared from `dirty`, so
            // callees receiving those bits see them as undecided and compare for themselves.
            if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                composer.skipToGroupEnd()
                if ((defaults and 4) != 0) {
                    dirty = dirty and 0x380.inv()
                }
                if ((defaults and 8) != 0) {
                    dirty = dirty and 0x1c00.inv()
                }
            } else {
                if ((defaults and 4) != 0) {
                    composer.startReplaceableGroup(-1876034303)
                    // themeColors returns the palette's cached card colors, building and storing
                    // them on first use; the replaceable group keeps this palette read in its own
                    // slot range.
                    currentColors = themeColors(composer.consume(PaletteHelpers.localPalette) as ColorScheme)
                    composer.endReplaceableGroup()
                    dirty = dirty and 0x380.inv()
                }
                if ((defaults and 8) != 0) {
                    // Passing 63 sets bit 1 of rememberElevation's `defaults`, so the 0.0f
                    // argument is ignored and CardTokens.elevation becomes the resting elevation.
                    currentElevation = rememberElevation(0.0f, composer, 63)
                    dirty = dirty and 0x1c00.inv()
                }
            }
            composer.endDefaults()
            val containerColor = currentColors.containerColor
            val tonalElevation = currentElevation.defaultElevation
            // Shadow elevation comes from the elevation state for an enabled card with no
            // interaction source. Shifting right by three moves elevation's slot-3 bits (0x1c00)
            // to 0x380, and 0x36 marks the first two arguments static.
            val shadowElevation = (currentElevation.elevationState(true, null, composer, ((dirty shr 3) and 0x380) or 0x36).value as Dp).value
            // content is wrapped in a tracked composable lambda under a fixed key, so the surface
            // can recompose it without re-running Card.
            val body = composableLambda(composer, 664103990, true, ContentLambda(content, 0))
            // The flags keep modifier (0xe) and shape (0x70) at their own positions and move slot
            // 4's static bits six places up into the body slot (0x380000). 0xc00000 marks one
            // further slot static.
            Surfaces.surface(
                modifier,
                shape,
                containerColor,
                currentColors.contentColor,
                tonalElevation,
                shadowElevation,
                body,
                composer,
                (dirty and 0xe) or 0xc00000 or (dirty and 0x70) or ((dirty shl 6) and 0x380000),
                0
            )
        }
        // endRestartGroup returns null when nothing inside this scope can invalidate it; otherwise
        // recomposition calls the update block to run Card again on its own.
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            // The restarter gets the resolved colors and elevation plus the original `changed` and
            // `defaults`, so a restart starts from the values computed here.
            restartScope.updateBlock = CardRestarter(modifier, shape, currentColors, currentElevation, content, changed, defaults)
        }
    }

    /**
     * Clickable Surface whose container color, content color and tonal elevation switch on the
     * resolved enabled flag. The content color and the summed tonal elevation are provided as
     * composition locals to everything drawn inside.
     */
    @JvmStatic
    fun SelectableChip(
        onClick: () -> Unit,
        modifier: Modifier,
        enabled: Boolean,
        shape: Shape,
        colors: CardColorSet,
        elevation: CardElevationSet,
        interactionSource: MutableInteractionSource,
        content: ComposableLambda,
        composer: Composer,
        changed: Int
    ) {
        composer.startRestartGroup(-2024281376)
        // 0x1b0 marks modifier and enabled static. Outside the skip and bit-0 paths, both are
        // always replaced by Modifier and true.
        var dirty = (if ((changed and 6) == 0) (if (composer.changedInstance(onClick)) 4 else 2) or changed else changed) or 0x1b0
        // shape, colors and elevation sit in slots 3, 4 and 5 (masks 0xc00, 0x6000, 0x30000) and
        // are compared by equality.
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.changed(shape)) 2048 else 1024)
        }
        if ((changed and 0x6000) == 0) {
            dirty = dirty or (if (composer.changed(colors)) 16384 else 8192)
        }
        if ((0x30000 and changed) == 0) {
            dirty = dirty or (if (composer.changed(elevation)) 131072 else 65536)
        }
        // 0xd80000 marks slots 6 and 7 static, which moves content into slot 8 (mask 0x6000000).
        dirty = dirty or 0xd80000
        if ((0x6000000 and changed) == 0) {
            dirty = dirty or (if (composer.changedInstance(content)) 67108864 else 33554432)
        }
        val currentModifier: Modifier
        val currentSource: MutableInteractionSource
        var currentEnabled = enabled
        // Same skip rule over nine slots: 0x2492493 keeps bit 0 and each slot's low bit, and
        // 38347922 (0x2492492) means every slot reads same or static.
        if ((0x2492493 and dirty) == 38347922 && composer.skipping) {
            composer.skipToGroupEnd()
            currentModifier = modifier
            currentSource = interactionSource
        } else {
            composer.startDefaults()
            if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                composer.skipToGroupEnd()
                currentModifier = modifier
                currentSource = interactionSource
            } else {
                currentModifier = Modifier
                composer.startReplaceableGroup(63758450)
                // A MutableInteractionSource is created once per call site and kept in the slot;
                // later compositions get the same instance back, so interaction state persists
                // across recompositions.
                var remembered = composer.rememberedValue()
                if (remembered === Slots.EMPTY) {
                    remembered = MutableInteractionSource()
                    composer.updateRememberedValue(remembered)
                }
                currentSource = remembered as MutableInteractionSource
                composer.endReplaceableGroup()
                currentEnabled = true
            }
            composer.endDefaults()
            val containerColor = if (currentEnabled) colors.containerColor else colors.disabledContainerColor
            val contentColor = if (currentEnabled) colors.contentColor else colors.disabledContentColor
            val tonalElevation = if (currentEnabled) elevation.defaultElevation else elevation.disabledElevation
            // The flags move enabled's slot-2 bits to slot 0, slot 7's bits (the interaction
            // source) to slot 1, and elevation's slot-5 bits to slot 2, matching elevationState's
            // parameter order.
            val shadowElevation = (elevation.elevationState(
                currentEnabled,
                currentSource,
                composer,
                ((dirty shr 6) and 0xe) or ((dirty shr 18) and 0x70) or ((dirty shr 9) and 0x380)
            ).value as Dp).value
            val body = composableLambda(composer, 776921067, true, ContentLambda(content, 1))
            Surfaces.tonalElevationLocal
            composer.startReplaceableGroup(-789752804)
            val elevationLocal = Surfaces.tonalElevationLocal
            // The absolute elevation adds this surface's tonal elevation to the one inherited from
            // an enclosing surface. For example, 1.0 inherited plus 3.0 here gives 4.0, and that
            // sum is provided downward so nested surfaces keep stacking.
            val absoluteElevation = (composer.consume(elevationLocal) as Dp).value + tonalElevation
            val provided = arrayOf(
                LocalContentColor.provides(ColorValue(contentColor)),
                elevationLocal.provides(Dp(absoluteElevation))
            )
            // Both locals wrap the surface content; 48 (0x30) marks the lambda in slot 1 static.
            Effects.provideValues(
                provided,
                composableLambda(
                    composer,
                    1279702876,
                    true,
                    ClickableSurfaceContent(currentModifier, shape, containerColor, absoluteElevation, currentSource, currentEnabled, onClick, shadowElevation, body)
                ),
                composer,
                48
            )
            composer.endReplaceableGroup()
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            // ClickRestarter gets the resolved modifier, enabled flag and interaction source
            // together with the original `changed`.
            restartScope.updateBlock = ClickRestarter(onClick, currentModifier, currentEnabled, shape, colors, elevation, currentSource, content, changed)
        }
    }

    /**
     * Shows a popup placed by MenuPositionProvider while `expanded` is true or the transition is
     * still moving. Outside that window, nothing is emitted: no popup, position provider or
     * transform-origin state.
     */
    @JvmStatic
    fun PopupMenu(
        expanded: Boolean,
        onDismissRequest: () -> Unit,
        modifier: Modifier,
        offset: Long,
        scrollState: ScrollState,
        properties: PopupOptions,
        content: ComposableLambda,
        composer: Composer,
        changed: Int
    ) {
        composer.startRestartGroup(-1137929566)
        // expanded is slot 0 and onDismissRequest slot 1 (by identity); modifier in slot 2 is
        // fixed static by 0x180 on the next step.
        var dirty = if ((changed and 6) == 0) (if (composer.changed(expanded)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changedInstance(onDismissRequest)) 32 else 16)
        }
        dirty = dirty or 0x180
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.changed(offset)) 2048 else 1024)
        }
        if ((changed and 0x6000) == 0) {
            // scrollState in slot 4 is never compared: when undecided it is simply marked same
            // (0x2000), and properties in slot 5 is fixed static next.
            dirty = dirty or 0x2000
        }
        dirty = dirty or 0x30000
        if ((0x180000 and changed) == 0) {
            dirty = dirty or (if (composer.changedInstance(content)) 1048576 else 524288)
        }
        val currentModifier: Modifier
        val currentScroll: ScrollState
        val currentProperties: PopupOptions
        // 0x92493 keeps bit 0 and the low bit of slots 0–6; 599186 is 0x92492, meaning all seven
        // read same or static.
        if ((0x92493 and dirty) == 599186 && composer.skipping) {
            composer.skipToGroupEnd()
            currentModifier = modifier
            currentScroll = scrollState
            currentProperties = properties
        } else {
            composer.startDefaults()
            if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                composer.skipToGroupEnd()
                currentScroll = scrollState
                currentProperties = properties
                currentModifier = modifier
            } else {
                val defaultModifier = Modifier
                // The default scroll state is remembered, so the scroll position persists while
                // this call stays in composition.
                currentScroll = composer.call { rememberScrollState() }
                // Default popup options are built from 62, true and false.
                currentProperties = PopupOptions(62, true, false)
                currentModifier = defaultModifier
            }
            // scrollState's slot bits (0xe000) are dropped from the flags forwarded below.
            val flags = dirty and 0xe000.inv()
            composer.endDefaults()
            composer.startReplaceableGroup(463006278)
            var remembered = composer.rememberedValue()
            val empty = Slots.EMPTY
            if (remembered === empty) {
                // The transition starts at false, so the first expand animates from hidden to
                // shown instead of appearing already open.
                remembered = MutableTransitionState(false)
                composer.updateRememberedValue(remembered)
            }
            val transition = remembered as MutableTransitionState<Boolean>
            composer.endReplaceableGroup()
            // The target is rewritten from `expanded` every composition; `current` reaches a new
            // target only when the transition completes.
            transition.target.value = expanded
            // the menu stays composed while it is shown or still animating out
            if (transition.current.value as Boolean || transition.target.value as Boolean) {
                composer.startReplaceableGroup(463006465)
                var originCell = composer.rememberedValue()
                if (originCell === empty) {
                    // The transform origin starts at Position.ZERO. The same state cell goes to
                    // the position provider (through IndexedLambda) and to MenuContent, so both
                    // work on one value.
                    originCell = Effects.stateOf(Position(Position.ZERO))
                    composer.updateRememberedValue(originCell)
                }
                val transformOrigin = originCell as MutableState<TransformOrigin>
                composer.endReplaceableGroup()
                val density = composer.consume(LocalDensity) as Density
                composer.startReplaceableGroup(463006596)
                // The provider is rebuilt when slot 3 says offset is different (2048) or density
                // changed. Using `or` instead of `||` makes composer.changed(density) run every
                // time, keeping the number of slot reads per composition fixed.
                val invalid = ((flags and 0x1c00) == 2048) or composer.changed(density)
                var provider = composer.rememberedValue()
                if (invalid || provider === empty) {
                    provider = MenuPositionProvider(offset, density, IndexedLambda(7, transformOrigin))
                    composer.updateRememberedValue(provider)
                }
                val positionProvider = provider as MenuPositionProvider
                composer.endReplaceableGroup()
                // onDismissRequest keeps slot 1 (0x70), 0xc00 marks the content lambda in slot 3
                // static, and properties moves from slot 5 to slot 2 by a nine-bit shift.
                Popups.show(
                    positionProvider,
                    onDismissRequest,
                    currentProperties,
                    composableLambda(composer, -848116919, true, MenuContent(transition, transformOrigin, currentScroll, currentModifier, content, 0)),
                    composer,
                    (flags and 0x70) or 0xc00 or ((flags shr 9) and 0x380),
                    0
                )
            }
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            // The restarter receives the resolved modifier, scroll state and popup options.
            restartScope.updateBlock = MenuRestarter(expanded, onDismissRequest, currentModifier, offset, currentScroll, currentProperties, content, changed)
        }
    }

    /**
     * Resolves defaults and delegates to ToggleImpl.toggle. Slot 0 of `dirty` tracks
     * Presets.defaultContent rather than an argument, so each argument sits one slot to the right:
     * onClick 1, modifier 2, label 3, trailing icon 4, enabled 5, colors 6, insets 7, interaction
     * source 8.
     */
    @JvmStatic
    fun SheetContainer(
        onClick: () -> Unit,
        modifier: Modifier,
        label: Function2<*, *, *>,
        trailingIcon: Function2<*, *, *>?,
        enabled: Boolean,
        colors: ToggleColors,
        insets: PaddingValues,
        interactionSource: MutableInteractionSource,
        composer: Composer,
        changed: Int
    ) {
        val leading = Presets.defaultContent
        composer.startRestartGroup(1826340448)
        // Presets.defaultContent is compared by identity in slot 0.
        var dirty = if ((changed and 6) == 0) (if (composer.changedInstance(leading)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changedInstance(onClick)) 32 else 16)
        }
        dirty = dirty or 0x180
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.changedInstance(label)) 2048 else 1024)
        }
        // Trailing icon and enabled (0x36000) are static, colors in slot 6 is marked same
        // (0x80000) when undecided, and insets and source (0x6c00000) are static.
        dirty = 0x6c00000 or (if ((0x180000 and changed) == 0) 0xb6000 or dirty else 0x36000 or dirty)
        val currentModifier: Modifier
        val currentTrailing: Function2<*, *, *>?
        val currentColors: ToggleColors
        val currentInsets: PaddingValues
        val currentSource: MutableInteractionSource
        var currentEnabled = enabled
        if ((0x2492493 and dirty) == 38347922 && composer.skipping) {
            composer.skipToGroupEnd()
            currentModifier = modifier
            currentTrailing = trailingIcon
            currentColors = colors
            currentInsets = insets
            currentSource = interactionSource
        } else {
            composer.startDefaults()
            val flags: Int
            if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                composer.skipToGroupEnd()
                // Colors are a defaulted argument, so slot 6 (0x380000) is cleared on both paths
                // before forwarding.
                flags = dirty and 0x380000.inv()
                currentModifier = modifier
                currentTrailing = trailingIcon
                currentColors = colors
                currentInsets = insets
                currentSource = interactionSource
            } else {
                val defaultModifier = Modifier
                ToggleDefaults.insets
                composer.startReplaceableGroup(1326531516)
                val palette = composer.consume(PaletteHelpers.localPalette) as ColorScheme
                // Toggle colors are built once per ColorScheme instance and stored on it; a new
                // palette object starts with an empty cache.
                var cached = palette.cachedToggleColors
                if (cached == null) {
                    // The first three colors are full-strength role colors; the last three are
                    // disabled variants at 38% alpha.
                    cached = ToggleColors(
                        PaletteHelpers.fromRole(palette, ColorRoles.selectedContainer),
                        PaletteHelpers.fromRole(palette, ColorRoles.unselectedOutline),
                        PaletteHelpers.fromRole(palette, ColorRoles.mark),
                        ColorValue.withAlpha(PaletteHelpers.fromRole(palette, ColorRoles.disabledSelectedContainer), 0.38f),
                        ColorValue.withAlpha(PaletteHelpers.fromRole(palette, ColorRoles.disabledUnselectedOutline), 0.38f),
                        ColorValue.withAlpha(PaletteHelpers.fromRole(palette, ColorRoles.disabledMark), 0.38f)
                    )
                    palette.cachedToggleColors = cached
                }
                currentColors = cached
                composer.endReplaceableGroup()
                flags = dirty and 0x380000.inv()
                val defaultInsets = ToggleDefaults.insets
                composer.startReplaceableGroup(1989948114)
                var remembered = composer.rememberedValue()
                if (remembered === Slots.EMPTY) {
                    remembered = MutableInteractionSource()
                    composer.updateRememberedValue(remembered)
                }
                currentSource = remembered as MutableInteractionSource
                composer.endReplaceableGroup()
                // On this path enabled becomes true, modifier becomes Modifier, insets take
                // ToggleDefaults.insets and the trailing icon becomes null, whatever the caller
                // passed.
                currentEnabled = true
                currentModifier = defaultModifier
                currentInsets = defaultInsets
                currentTrailing = null
            }
            composer.endDefaults()
            // Masking with 0xffffffe clears bit 0, so the callee is never forced from here, and
            // drops bits 28 and above.
            ToggleImpl.toggle(onClick, currentModifier, label, currentTrailing, currentEnabled, currentColors, currentInsets, currentSource, composer, flags and 0xffffffe)
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            restartScope.updateBlock = ClickRestarter(onClick, currentModifier, label, currentTrailing, currentEnabled, currentColors, currentInsets, currentSource, changed, 0)
        }
    }

    /**
     * Keeps a FadeState per call site holding one FadeItem per non-null key seen, and rebuilds
     * that list whenever `current` differs from the key it was built for. It then emits a layout
     * node in which each item's transition wraps `content` for that item's key.
     */
    @JvmStatic
    fun LazyContainer(
        current: Any?,
        modifier: Modifier,
        content: Function3<*, *, *, *>,
        composer: Composer,
        changed: Int
    ) {
        composer.startRestartGroup(-1316639904)
        // Slot 0 is the current message.
        var dirty = if ((changed and 6) == 0) (if (composer.changed(current)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(modifier)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changedInstance(content)) 256 else 128)
        }
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.startReplaceableGroup(-733279506)
            var remembered = composer.rememberedValue()
            if (remembered === Slots.EMPTY) {
                // currentKey starts as a fresh Any(), which equals nothing else, so the first
                // composition always rebuilds, even when current is null.
                val created = FadeState()
                remembered = created
                created.currentKey = Any()
                created.items = ArrayList<Any?>()
                composer.updateRememberedValue(remembered)
            }
            val state = remembered as FadeState
            composer.endReplaceableGroup()
            // The list is rebuilt whenever the current message differs from the one it was built for.
            val sameKey = state.currentKey == current
            val items = state.items
            if (!sameKey) {
                state.currentKey = current
                // Keys are collected from the existing items in order, and current is appended
                // only if absent. Example: items [A] with current B gives [A, B]; switching back
                // to A keeps [A, B]. This branch only adds keys.
                val keys = ArrayList<Any?>(items.size)
                val count = items.size
                for (index in 0 until count) {
                    keys.add((items[index] as FadeItem).key)
                }
                val allKeys = keys.toMutableList()
                if (!allKeys.contains(current)) {
                    allKeys.add(current)
                }
                // The items are cleared and recreated, so every FadeItem's lambda captures the new
                // current.
                items.clear()
                val presentKeys = ArrayList<Any?>(allKeys.size)
                val allCount = allKeys.size
                for (index in 0 until allCount) {
                    val key = allKeys[index]
                    // Null keys are skipped, so a null current adds no item.
                    if (key != null) {
                        presentKeys.add(key)
                    }
                }
                val presentCount = presentKeys.size
                for (index in 0 until presentCount) {
                    val key = presentKeys[index]
                    items.add(FadeItem(key, composableLambda(composer, -1654683077, true, FadeListLambda(2, key, current, state))))
                }
            }
            composer.startReplaceableGroup(733328855)
            // Children are measured with a top-start alignment rule.
            val measureRule = BoxRules.rememberBoxRule(Alignment.TopStart, false, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            val keyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val factory = ComposeUiNode.Constructor
            val skippable = materializerOf(modifier) as ComposableLambda
            composer.startReusableNode()
            // On insert, a new layout node is created from ComposeUiNode.Constructor; on
            // recomposition the existing node is reused.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            // The measure policy and resolved composition locals are applied to the node through
            // their setters.
            Effects.update(composer, measureRule, ComposeUiNode.SetMeasurePolicy)
            Effects.update(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The compound key hash is written only on insert or when it differs from the
            // remembered one.
            if (composer.inserting || composer.rememberedValue() != keyHash) {
                KeyHashUpdater.apply(keyHash, composer, keyHash, setKeyHash)
            }
            // The modifier is materialized into the node before any child is emitted.
            skippable.invoke(SkippableUpdater<ComposeUiNode>(composer), composer, 0)
            composer.startReplaceableGroup(2058660585)
            // A recompose scope must exist here. Its lowest flag bit is set and it is stored in
            // the shared state.
            val recomposeScope = composer.recomposeScope ?: throw IllegalStateException("no recompose scope found")
            recomposeScope.flags = recomposeScope.flags or 1
            state.scope = recomposeScope
            composer.startReplaceableGroup(-733277083)
            val itemCount = items.size
            for (index in 0 until itemCount) {
                val item = items[index] as FadeItem
                // Every item is emitted in a movable group under one fixed key with a null data
                // key.
                composer.startMovableGroup(870027604, null)
                val itemContent = composableLambda(composer, -1135367807, true, IndexedLambda(9, content, item.key))
                // 6 marks the item lambda static for the transition call.
                item.transition.invoke(itemContent, composer, 6)
                composer.endReplaceableGroup()
            }
            // The groups close in reverse order: item list, content, the node (endNode()), then
            // the two layout groups. The number of ends must match the begins above.
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            // The restarter keeps the original arguments and `changed`.
            restartScope.updateBlock = FadeRestarter(current, modifier, content, changed, 5)
        }
    }

    /**
     * Fixed-size, shape-clipped box with a background, a ripple and click handling, centering
     * content under a provided content color. Bit 2 of `defaults` defaults the modifier; colors
     * come from a palette cache adjusted to the current LocalContentColor.
     */
    @JvmStatic
    fun IconButton(
        onClick: () -> Unit,
        modifier: Modifier,
        enabled: Boolean,
        colors: IconButtonColorSet,
        interactionSource: MutableInteractionSource,
        content: ComposableLambda,
        composer: Composer,
        changed: Int,
        defaults: Int
    ) {
        composer.startRestartGroup(-1142896114)
        var dirty = if ((changed and 6) == 0) (if (composer.changedInstance(onClick)) 4 else 2) or changed else changed
        val modifierDefault = defaults and 2
        var currentModifier = modifier
        // A defaulted modifier is marked static (0x30) without comparison.
        if (modifierDefault != 0) {
            dirty = dirty or 0x30
        } else if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(modifier)) 32 else 16)
        }
        // enabled (slot 2) is static, colors (slot 3) are marked same (0x400) when undecided, and
        // the interaction source (slot 4) is static through 0x6000.
        dirty = (if ((changed and 0xc00) == 0) dirty or 0x580 else dirty or 0x180) or 0x6000
        if ((0x30000 and changed) == 0) {
            dirty = dirty or (if (composer.changedInstance(content)) 131072 else 65536)
        }
        var currentEnabled = enabled
        val currentColors: IconButtonColorSet
        val currentSource: MutableInteractionSource
        // Same six-slot skip test as Card: 0x12493 against 74898.
        if ((0x12493 and dirty) == 74898 && composer.skipping) {
            composer.skipToGroupEnd()
            currentColors = colors
            currentSource = interactionSource
        } else {
            composer.startDefaults()
            val flags: Int
            if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                composer.skipToGroupEnd()
                currentColors = colors
                currentSource = interactionSource
                flags = dirty and 0x1c00.inv()
            } else {
                // Only bit 2 of `defaults` replaces the modifier; otherwise the caller's modifier
                // stays.
                currentModifier = if (modifierDefault != 0) Modifier else currentModifier
                composer.startReplaceableGroup(-1519621781)
                val palette = composer.consume(PaletteHelpers.localPalette) as ColorScheme
                composer.startReplaceableGroup(1437915677)
                var cached = palette.cachedIconButtonColors
                // The cached set captures LocalContentColor at the moment it is first built.
                if (cached == null) {
                    // Container and disabled container are transparent; disabled content is the
                    // captured color at 38% alpha.
                    val localContent = (composer.consume(LocalContentColor) as ColorValue).value.toLong()
                    val transparent = ColorValue.TRANSPARENT
                    cached = IconButtonColorSet(transparent, localContent, transparent, ColorValue.withAlpha(localContent, 0.38f))
                    palette.cachedIconButtonColors = cached
                }
                composer.endReplaceableGroup()
                val contentColor = (composer.consume(LocalContentColor) as ColorValue).value.toLong()
                val cachedContent = cached.contentColor
                // When the current LocalContentColor differs from the cached one, a new set is
                // built for this composition only and is not written back. Example: cache built
                // under black, now white gives content white and disabled white at 38%, with
                // containers still transparent. An unspecified current color keeps the cached
                // values.
                if (ColorValue.same(cachedContent, contentColor)) {
                    composer.endReplaceableGroup()
                } else {
                    val disabledContent = ColorValue.withAlpha(contentColor, 0.38f)
                    val unspecified = ColorValue.UNSPECIFIED
                    val resolvedContent = if (contentColor != unspecified) contentColor else cachedContent
                    val resolvedDisabled = if (disabledContent != unspecified) disabledContent else cached.disabledContentColor
                    cached = IconButtonColorSet(cached.containerColor, resolvedContent, cached.disabledContainerColor, resolvedDisabled)
                    composer.endReplaceableGroup()
                }
                currentColors = cached
                // Colors are treated as defaulted, so slot 3 (0x1c00) is cleared.
                flags = dirty and 0x1c00.inv()
                composer.startReplaceableGroup(793644531)
                var remembered = composer.rememberedValue()
                if (remembered === Slots.EMPTY) {
                    remembered = MutableInteractionSource()
                    composer.updateRememberedValue(remembered)
                }
                currentSource = remembered as MutableInteractionSource
                composer.endReplaceableGroup()
                currentEnabled = true
            }
            composer.endDefaults()
            InteractiveDefaults.enforcement
            val sized = currentModifier.then(MinimumInteractiveModifier.a)
            val size = IconButtonTokens.stateLayerSize
            // The caller's modifier comes first, then the token size, then clipping to ShapeLookup
            // shape 5, so background and click ripple are both confined to that shape. The ripple
            // radius is half the state-layer size, so its circle spans the layer. Role.Button is
            // reported to accessibility.
            val buttonModifier = sized.size(size.dp).clip(ShapeLookup.shapeFor(5, composer))
                .background(
                    ColorValue(if (currentEnabled) currentColors.containerColor else currentColors.disabledContainerColor),
                    Drawing.rectangle
                )
                .clickable(
                    currentSource,
                    Ripples.rememberRipple(false, size / 2, composer, 54, 4),
                    currentEnabled,
                    null,
                    Role.Button,
                    onClick
                )
            // Content is centered inside the button box.
            val center = Alignment.Center
            composer.startReplaceableGroup(733328855)
            val measureRule = BoxRules.rememberBoxRule(center, false, composer, 6)
            composer.startReplaceableGroup(-1323940314)
            val keyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val factory = ComposeUiNode.Constructor
            val skippable = materializerOf(buttonModifier) as ComposableLambda
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Effects.update(composer, measureRule, ComposeUiNode.SetMeasurePolicy)
            Effects.update(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || composer.rememberedValue() != keyHash) {
                KeyHashUpdater.apply(keyHash, composer, keyHash, setKeyHash)
            }
            LayoutHelpers.materialize(0, skippable, SkippableUpdater<ComposeUiNode>(composer), composer, 2058660585)
            val iconColor = if (currentEnabled) currentColors.contentColor else currentColors.disabledContentColor
            // The icon color follows enabled. Content's slot-5 bits (0x70000) move to slot 1
            // (0x70).
            Effects.provideValue(LocalContentColor.provides(ColorValue(iconColor)), content, composer, ((flags shr 12) and 0x70) or 8)
            // These four ends close, in reverse, the content group, the node, and the two layout
            // groups opened above.
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            restartScope.updateBlock = IconButtonRestarter(onClick, currentModifier, currentEnabled, currentColors, currentSource, content, changed, defaults)
        }
    }

    /**
     * Installs palette, ripple indication, ripple theme, shapes, text selection colors and
     * typography as composition locals, then runs content through PairLambda with the typography.
     * All four arguments are compared; the defaults section only handles the bit-0 case.
     */
    @JvmStatic
    fun ProvideContentColor(
        palette: ColorScheme,
        shapes: Shapes,
        typography: Typography,
        content: ComposableLambda,
        composer: Composer,
        changed: Int
    ) {
        composer.startRestartGroup(-2127166334)
        var dirty = if ((changed and 6) == 0) (if (composer.changed(palette)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(shapes)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changed(typography)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.changedInstance(content)) 2048 else 1024)
        }
        // Four-slot skip test: 0x493 against 1170 (0x492).
        if ((dirty and 0x493) == 1170 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.startDefaults()
            if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                composer.skipToGroupEnd()
            }
            composer.endDefaults()
            val rippleIndication = Ripples.rememberRipple(false, 0.0f, composer, 0, 7)
            composer.startReplaceableGroup(1866455512)
            val primary = palette.primary
            composer.startReplaceableGroup(-314518050)
            val primaryChanged = composer.changed(primary.value)
            var remembered = composer.rememberedValue()
            // Selection colors are rebuilt only when the primary color's packed value changes. The
            // handle uses primary, and the selection background uses primary at 40% alpha.
            if (primaryChanged || remembered === Slots.EMPTY) {
                remembered = TextSelectionColors(primary, ColorValue.withAlpha(primary, 0.4f))
                composer.updateRememberedValue(remembered)
            }
            val selectionColors = remembered as TextSelectionColors
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            val provided = arrayOf(
                PaletteHelpers.localPalette.provides(palette),
                LocalIndication.provides(rippleIndication),
                RippleLocals.theme.provides(RippleDefaults.theme),
                ShapeLookup.localShapes.provides(shapes),
                LocalTextSelectionColors.provides(selectionColors),
                TypeScaleLocal.local.provides(typography)
            )
            // 48 marks the wrapped lambda in slot 1 static.
            Effects.provideValues(provided, composableLambda(composer, -1066563262, true, PairLambda(typography, content, 8)), composer, 48)
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            restartScope.updateBlock = ProviderRestarter(palette, shapes, typography, content, changed, 1)
        }
    }

    /**
     * Modal bottom sheet. It resolves defaults, remembers a density update, a composition-scoped
     * coroutine scope and three sheet actions, hosts SheetContent in DialogHost, and launches an
     * expand effect when the sheet has an Expanded anchor. Slots 0–9 live in `changed`;
     * windowInsets, properties and content are slots 0–2 of `changed1`.
     */
    @JvmStatic
    fun NavigationDrawer(
        onDismissRequest: () -> Unit,
        modifier: Modifier,
        sheetState: SheetState,
        sheetMaxWidth: Float,
        shape: Shape,
        containerColor: Long,
        contentColor: Long,
        tonalElevation: Float,
        scrimColor: Long,
        dragHandle: Function2<*, *, *>,
        windowInsets: WindowInsets,
        properties: ModalBottomSheetProperties,
        content: ComposableLambda,
        composer: Composer,
        changed: Int,
        changed1: Int
    ) {
        composer.startRestartGroup(944867294)
        // modifier (slot 1) is fixed static.
        var dirty = (if ((changed and 6) == 0) (if (composer.changedInstance(onDismissRequest)) 4 else 2) or changed else changed) or 0x30
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changed(sheetState)) 256 else 128)
        }
        // maxWidth (slot 3) is static, and shape (slot 4) is marked same (0x2000) when undecided.
        var flags = dirty or 0xc00
        if ((changed and 0x6000) == 0) {
            flags = dirty or 0x2c00
        }
        if ((0x30000 and changed) == 0) {
            flags = flags or (if (composer.changed(containerColor)) 131072 else 65536)
        }
        if ((0x180000 and changed) == 0) {
            // contentColor (slot 6) is marked same when undecided.
            flags = flags or 0x80000
        }
        // tonalElevation (slot 7) is static, scrimColor (slot 8) is marked same when undecided,
        // and the drag handle (slot 9) is static through 0x30000000.
        flags = (if ((0x6000000 and changed) == 0) 0x2c00000 or flags else 0xc00000 or flags) or 0x30000000
        // windowInsets and properties are marked same when undecided; only content is compared in
        // `changed1`.
        var dirty1 = if ((changed1 and 6) == 0) changed1 or 2 else changed1
        if ((changed1 and 0x30) == 0) {
            dirty1 = dirty1 or 0x10
        }
        if ((changed1 and 0x180) == 0) {
            dirty1 = dirty1 or (if (composer.changedInstance(content)) 256 else 128)
        }
        var currentMaxWidth = sheetMaxWidth
        var currentContentColor = contentColor
        var currentTonalElevation = tonalElevation
        var currentScrimColor = scrimColor
        val currentModifier: Modifier
        val currentShape: Shape
        val currentDragHandle: Function2<*, *, *>
        val currentInsets: WindowInsets
        val currentProperties: ModalBottomSheetProperties
        // Skipping needs both masks to pass: 0x12492493 over ten slots and 0x93 over three.
        if ((0x12492493 and flags) == 306783378 && (dirty1 and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            currentModifier = modifier
            currentShape = shape
            currentDragHandle = dragHandle
            currentInsets = windowInsets
            currentProperties = properties
        } else {
            composer.startDefaults()
            val resolved: Int
            if ((changed and 1) != 0 && !composer.defaultsInvalid) {
                composer.skipToGroupEnd()
                currentModifier = modifier
                currentShape = shape
                currentDragHandle = dragHandle
                currentInsets = windowInsets
                currentProperties = properties
                // 0xf1c71fff clears slots 4, 6 and 8 (shape, content color, scrim color), the
                // defaulted arguments, on both paths.
                resolved = flags and 0xf1c71fff.toInt()
            } else {
                val defaultModifier = Modifier
                currentMaxWidth = SheetDefaults.maxWidth
                composer.startReplaceableGroup(1683783414)
                SheetTokens.elevation
                currentShape = ShapeLookup.shapeFor(2, composer)
                composer.endReplaceableGroup()
                // The default content color is derived from the container color, so a custom
                // container gets a matching content color.
                currentContentColor = PaletteHelpers.currentContentColorFor(containerColor, composer)
                currentTonalElevation = SheetDefaults.elevation
                composer.startReplaceableGroup(-2040719176)
                // The default scrim is palette role 30 at 32% alpha.
                currentScrimColor = ColorValue.withAlpha(PaletteHelpers.roleColor(30, composer), 0.32f)
                composer.endReplaceableGroup()
                val defaultHandle = DragHandles.defaultHandle
                composer.startReplaceableGroup(-511309409)
                composer.startReplaceableGroup(1816710665)
                val holder = InsetsHolders.current(composer)
                composer.endReplaceableGroup()
                // Default insets wrap the bars insets from InsetsHolders.
                val defaultInsets = WrappedInsets(holder.bars)
                composer.endReplaceableGroup()
                val policy = SecureFlagPolicy.Inherit
                currentProperties = ModalBottomSheetProperties(policy, true, true)
                currentInsets = defaultInsets
                resolved = flags and 0xf1c71fff.toInt()
                currentDragHandle = defaultHandle
                currentModifier = defaultModifier
            }
            composer.endDefaults()
            val density = composer.consume(LocalDensity) as Density
            composer.startReplaceableGroup(-203430466)
            // The sheetState test asks the composer only when slot 2 does not settle it. Example:
            // undecided 0 xor 0x180 = 384 > 256 asks; same (0x80) gives 256 and static gives 0, so
            // neither asks; different (0x100) fails the first clause but matches `== 256`.
            val stateBits = (resolved and 0x380) xor 0x180
            // The density update is rebuilt when sheetState or density changes; `or` keeps
            // changed(density) evaluated every time. Each group below makes its own
            // composer.changed calls, and each call consumes its own slot.
            val densityInvalid = ((stateBits > 256 && composer.changed(sheetState)) || (resolved and 0x180) == 256) or composer.changed(density)
            var remembered = composer.rememberedValue()
            val empty = Slots.EMPTY
            if (densityInvalid || remembered === empty) {
                remembered = DensityLambda(15, sheetState, density)
                composer.updateRememberedValue(remembered)
            }
            val densityUpdate = remembered as Function0<*>
            composer.endReplaceableGroup()
            // The remembered density update is handed to Effects.sideEffect.
            Effects.sideEffect(densityUpdate, composer)
            composer.startReplaceableGroup(773894976)
            composer.startReplaceableGroup(-492369756)
            var holderValue = composer.rememberedValue()
            if (holderValue === empty) {
                // The canceller is remembered once and cancels its scope when it leaves the
                // composition, so coroutines launched by the sheet actions stop with the sheet.
                val created = CompositionScopedCoroutineScopeCanceller(Effects.createScope(composer))
                composer.updateRememberedValue(created)
                holderValue = created
            }
            composer.endReplaceableGroup()
            val coroutineScope = (holderValue as CompositionScopedCoroutineScopeCanceller).scope
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-203430341)
            val hideInvalid = ((stateBits > 256 && composer.changed(sheetState)) || (resolved and 0x180) == 256) or composer.changedInstance(coroutineScope)
            val dismissBits = resolved and 0xe
            // The scrim action is rebuilt when sheetState or the scope changes, or when slot 0
            // says onDismissRequest is different (4).
            val hideChanged = hideInvalid or (dismissBits == 4)
            var hideAction = composer.rememberedValue()
            if (hideChanged || hideAction === empty) {
                hideAction = SheetActions(sheetState, coroutineScope, onDismissRequest, 1)
                composer.updateRememberedValue(hideAction)
            }
            val animateToDismiss = hideAction as Function0<*>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-203430010)
            val settleChanged = composer.changedInstance(coroutineScope) or ((stateBits > 256 && composer.changed(sheetState)) || (resolved and 0x180) == 256) or (dismissBits == 4)
            var settleAction = composer.rememberedValue()
            if (settleChanged || settleAction === empty) {
                // The settle callback for SheetContent uses the same rebuild keys as the other
                // actions.
                settleAction = TripleLambda(coroutineScope, sheetState, onDismissRequest, 13)
                composer.updateRememberedValue(settleAction)
            }
            val settle = settleAction as Function1<*, *>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-203429778)
            val dismissChanged = ((stateBits > 256 && composer.changed(sheetState)) || (resolved and 0x180) == 256) or composer.changedInstance(coroutineScope) or (dismissBits == 4)
            var dismissAction = composer.rememberedValue()
            if (dismissChanged || dismissAction === empty) {
                // This action is the one DialogHost receives as its dismiss request.
                dismissAction = SheetActions(sheetState, coroutineScope, onDismissRequest, 0)
                composer.updateRememberedValue(dismissAction)
            }
            val requestDismiss = dismissAction as Function0<*>
            composer.endReplaceableGroup()
            // DialogHost gets the remembered dismiss action rather than onDismissRequest itself;
            // 3072 marks its content lambda in slot 3 static.
            DialogHost(
                currentProperties,
                requestDismiss,
                currentInsets,
                composableLambda(
                    composer,
                    -1311525899,
                    true,
                    SheetContent(
                        currentScrimColor,
                        animateToDismiss,
                        sheetState,
                        currentModifier,
                        currentMaxWidth,
                        settle,
                        currentShape,
                        containerColor,
                        currentContentColor,
                        currentTonalElevation,
                        currentDragHandle,
                        coroutineScope,
                        content
                    )
                ),
                composer,
                3072
            )
            val anchors = sheetState.dragState.anchors()
            val expanded = SheetValue.Expanded
            // only sheets that can expand get the initial expand effect
            if ((anchors.positions as Map<*, *>).containsKey(expanded)) {
                composer.startReplaceableGroup(-203424502)
                // The expand effect is rebuilt when sheetState changes, and the launched effect is
                // keyed on sheetState, so it restarts only for a different state.
                val stateChanged = (stateBits > 256 && composer.changed(sheetState)) || (resolved and 0x180) == 256
                var effect = composer.rememberedValue()
                if (stateChanged || effect === empty) {
                    effect = SheetExpandEffect(sheetState, null)
                    composer.updateRememberedValue(effect)
                }
                val expandEffect = effect as Function2<*, *, *>
                composer.endReplaceableGroup()
                Effects.launchedEffect(composer, sheetState, expandEffect)
            }
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            // The restarter gets every resolved value plus both original masks.
            restartScope.updateBlock = SheetRestarter(
                onDismissRequest,
                currentModifier,
                sheetState,
                currentMaxWidth,
                currentShape,
                containerColor,
                currentContentColor,
                currentTonalElevation,
                currentScrimColor,
                currentDragHandle,
                currentInsets,
                currentProperties,
                content,
                changed,
                changed1
            )
        }
    }

    /**
     * Provides a content color and the inherited text style merged with textStyle. In
     * TextStyle.merge, fields set in textStyle override inherited ones, and unspecified fields
     * keep the inherited values.
     */
    @JvmStatic
    fun BackgroundBox(
        contentColor: Long,
        textStyle: TextStyle,
        content: Function2<*, *, *>,
        composer: Composer,
        changed: Int
    ) {
        composer.startRestartGroup(1479790536)
        var dirty = if ((changed and 6) == 0) (if (composer.changed(contentColor)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(textStyle)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changedInstance(content)) 256 else 128)
        }
        // Three-slot skip test over color, style and content.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val textStyleLocal = TextStyleLocal.local
            val merged = (composer.consume(textStyleLocal) as TextStyle).merge(textStyle)
            val provided = arrayOf(
                LocalContentColor.provides(ColorValue(contentColor)),
                textStyleLocal.provides(merged)
            )
            // content's slot-2 bits (0x380) move to slot 1 (0x70) for provideValues.
            Effects.provideValues(provided, content, composer, (dirty shr 3) and 0x70)
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            restartScope.updateBlock = TextStyleRestarter(contentColor, textStyle, content, changed, 2)
        }
    }

    /**
     * Creates one SheetWindow per call site on first composition and keeps it, passing the newest
     * content through updated state. A disposable effect keyed on the window is registered with a
     * lambda built from the window and layout direction.
     */
    @JvmStatic
    fun DialogHost(
        properties: ModalBottomSheetProperties,
        onDismissRequest: Function0<*>,
        windowInsets: WindowInsets,
        content: ComposableLambda,
        composer: Composer,
        changed: Int
    ) {
        composer.startRestartGroup(738805080)
        var dirty = if ((changed and 6) == 0) (if (composer.changed(properties)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changedInstance(onDismissRequest)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changed(windowInsets)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.changedInstance(content)) 2048 else 1024)
        }
        if ((dirty and 0x493) == 1170 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val view = composer.consume(LocalView) as View
            // The id comes from rememberSaveable with no inputs and SheetIds.generator, so the
            // same UUID is restored while the saved instance state survives.
            val id = SaveableState.rememberSaveable(arrayOfNulls<Any>(0), null, SheetIds.generator, composer, 3072, 6) as UUID
            val parent = Effects.compositionContext(composer)
            // Updated state lets the window always see the newest content lambda without being
            // rebuilt.
            val currentContent = Effects.updatedState(content, composer)
            val direction = composer.consume(LocalLayoutDirection) as LayoutDirection
            composer.startReplaceableGroup(173201889)
            var remembered = composer.rememberedValue()
            val empty = Slots.EMPTY
            // properties, onDismissRequest and windowInsets are captured only when the window is
            // first created; later values are not passed to this window here.
            if (remembered === empty) {
                val window = SheetWindow(properties, onDismissRequest, view, id)
                remembered = window
                val body = PairLambda(10, windowInsets, currentContent)
                val block = composableLambdaInstance(-114385661, true, body)
                // The parent composition context is set before the content block, so window
                // content inherits this composition's locals.
                window.setParentCompositionContext(parent)
                window.contentState.value = block
                window.createOnAttach = true
                composer.updateRememberedValue(remembered)
            }
            val sheetWindow = remembered as SheetWindow
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(173202877)
            // The disposer lambda is rebuilt when the window instance or layout direction changes.
            val invalid = composer.changedInstance(sheetWindow) or composer.changed(direction)
            var disposer = composer.rememberedValue()
            if (invalid || disposer === empty) {
                disposer = DisposeLambda(19, sheetWindow, direction)
                composer.updateRememberedValue(disposer)
            }
            val effect = disposer as Function1<*, *>
            composer.endReplaceableGroup()
            Effects.disposableEffect(sheetWindow, effect, composer)
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            restartScope.updateBlock = ProviderRestarter(properties, onDismissRequest, windowInsets, content, changed, 2)
        }
    }

    /**
     * Reads the host's current message, launches an accessibility effect keyed on it, and shows it
     * through LazyContainer. On the non-skip path, modifier and message are always replaced by
     * Modifier and MessageDefaults.content, since 0x1b0 fixes slots 1 and 2 as static.
     */
    @JvmStatic
    fun ErrorMessageHolder(
        hostState: SnackbarHostState,
        modifier: Modifier,
        message: Function3<*, *, *, *>,
        composer: Composer,
        changed: Int
    ) {
        var currentModifier = modifier
        var currentMessage = message
        composer.startRestartGroup(464178177)
        val dirty = (if ((changed and 6) == 0) (if (composer.changed(hostState)) 4 else 2) or changed else changed) or 0x1b0
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            currentModifier = Modifier
            currentMessage = MessageDefaults.content
            // Reading the state value here subscribes this scope, so a new message recomposes it.
            val currentData = hostState.current.value
            val accessibility = composer.consume(LocalAccessibilityManager) as AccessibilityManager
            composer.startReplaceableGroup(-1401194142)
            // The effect is replaced when the current message or the accessibility helper changes.
            val invalid = composer.changed(currentData) or composer.changedInstance(accessibility)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Slots.EMPTY) {
                remembered = AccessibilityEffect(accessibility, currentData, null)
                composer.updateRememberedValue(remembered)
            }
            val effect = remembered as Function2<*, *, *>
            composer.endReplaceableGroup()
            // The effect is keyed on the current message.
            Effects.launchedEffect(composer, currentData, effect)
            // 0x3f0 passes slots 1 and 2 and drops bit 0 and slot 0, so LazyContainer compares the
            // message itself.
            LazyContainer(currentData, currentModifier, currentMessage, composer, dirty and 0x3f0)
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            restartScope.updateBlock = ScopeLambda(hostState, currentModifier, currentMessage, changed, 5)
        }
    }

    /**
     * With an unspecified color it emits nothing. Otherwise it draws a full-size canvas whose
     * alpha animates toward 1 when visible and 0 when hidden, and while visible it attaches a
     * pointer handler built from onDismissRequest along with a semantics element.
     */
    @JvmStatic
    fun ExpandableSection(
        color: Long,
        onDismissRequest: () -> Unit,
        visible: Boolean,
        composer: Composer,
        changed: Int
    ) {
        composer.startRestartGroup(1053897700)
        var dirty = if ((changed and 6) == 0) (if (composer.changed(color)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changedInstance(onDismissRequest)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changed(visible)) 256 else 128)
        }
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else if (color != ColorValue.UNSPECIFIED) {
            val alpha = Animations.animateFloat(if (visible) 1.0f else 0.0f, TweenConfig(0, null, 7), composer)
            composer.startReplaceableGroup(-1858718943)
            val empty = Slots.EMPTY
            val dismissModifier: Modifier
            if (visible) {
                composer.startReplaceableGroup(-1858718859)
                // The handler is rebuilt only when slot 1 says onDismissRequest is different (32);
                // the pointer element is also keyed on onDismissRequest.
                val dismissChanged = (dirty and 0x70) == 32
                var remembered = composer.rememberedValue()
                if (dismissChanged || remembered === empty) {
                    remembered = ScrimTapHandler(onDismissRequest, null)
                    composer.updateRememberedValue(remembered)
                }
                val tapHandler = remembered as Function2<*, *, *>
                composer.endReplaceableGroup()
                val pointerModifier: Modifier = SuspendPointerInputElement(onDismissRequest, null, PointerHandler(tapHandler), 6)
                dismissModifier = pointerModifier.then(ClearAndSetSemanticsElement())
            } else {
                // While hidden, no pointer handler is attached.
                dismissModifier = Modifier
            }
            composer.endReplaceableGroup()
            val scrimModifier = Modifier.fillMaxSize().then(dismissModifier)
            composer.startReplaceableGroup(-1858718531)
            val colorChanged = (dirty and 0xe) == 4
            // The draw lambda is rebuilt when alpha changes or slot 0 says color is different (4).
            val invalid = composer.changed(alpha) or colorChanged
            var drawer = composer.rememberedValue()
            if (invalid || drawer === empty) {
                drawer = ScrimDrawLambda(color, alpha)
                composer.updateRememberedValue(drawer)
            }
            val onDraw = drawer as Function1<*, *>
            composer.endReplaceableGroup()
            composer.call { Canvas(scrimModifier, onDraw as DrawScope.() -> Unit) }
        }
        val restartScope = composer.endRestartGroup()
        if (restartScope != null) {
            restartScope.updateBlock = ScrimRestarter(color, onDismissRequest, visible, changed)
        }
    }

    /**
     * Runs TapScopeBlock in a child coroutine scope, which returns only after its children finish.
     * GestureCancelled ends the call quietly; any other exception propagates.
     */
    @JvmStatic
    suspend fun runIgnoringCancellation(onStart: Function0<*>, block: Function2<*, *, *>) {
        try {
            coroutineScope(TapScopeBlock(onStart, block, null))
        } catch (e: GestureCancelled) {
            // a cancelled gesture ends the wait without an error
        }
    }

    @JvmStatic
    suspend fun animateTo(state: AnchoredDraggableState<Any?>, target: Any?, velocity: Float) {
        val block = AnimateToBlock(state, velocity, null)
        // anchoredDrag runs the block at default priority toward target with the given velocity.
        // Under the mutex rule, a later drag at equal or higher priority cancels it.
        state.anchoredDrag(target, MutatePriority.Default, block)
    }

    @JvmStatic
    fun rememberColors(containerColor: Long, composer: Composer, changed: Int): CardColorSet {
        composer.startReplaceableGroup(-1589582123)
        // The content color is derived from the containerColor argument, even when that argument
        // is unspecified and the container falls back to the theme.
        val contentColor = PaletteHelpers.currentContentColorFor(containerColor, composer)
        val unspecified = ColorValue.UNSPECIFIED
        val disabledContent = ColorValue.withAlpha(contentColor, 0.38f)
        val defaults = themeColors(composer.consume(PaletteHelpers.localPalette) as ColorScheme)
        // An explicit container color wins; an unspecified one falls back to the theme's card
        // color.
        val container = if (containerColor != unspecified) containerColor else defaults.containerColor
        val content = if (contentColor == unspecified) defaults.contentColor else contentColor
        // The two compared values are the same constant, so the disabled container is always the
        // theme's.
        val disabledContainer = if (unspecified != unspecified) unspecified else defaults.disabledContainerColor
        val resolvedDisabledContent = if (disabledContent == unspecified) defaults.disabledContentColor else disabledContent
        val colors = CardColorSet(container, content, disabledContainer, resolvedDisabledContent)
        composer.endReplaceableGroup()
        return colors
    }

    @JvmStatic
    fun rememberElevation(defaultElevation: Float, composer: Composer, defaults: Int): CardElevationSet {
        composer.startReplaceableGroup(-574898487)
        // Bit 1 of `defaults` selects CardTokens.elevation over the argument; for example, Card
        // passes 63, so the token is used.
        val elevation = if ((defaults and 1) != 0) CardTokens.elevation else defaultElevation
        val elevationSet = CardElevationSet(
            elevation,
            CardTokens.pressedElevation,
            CardTokens.focusElevation,
            CardTokens.hoverElevation,
            CardTokens.draggedElevation,
            CardTokens.disabledElevation
        )
        composer.endReplaceableGroup()
        return elevationSet
    }

    @JvmStatic
    fun intsEqual(a: Int, b: Int): Boolean {
        return a == b
    }

    @JvmStatic
    fun themeColors(palette: ColorScheme): CardColorSet {
        // Card colors are built once per ColorScheme instance and stored on it.
        var colors = palette.cachedCardColors
        if (colors == null) {
            CardTokens.elevation
            val container = PaletteHelpers.fromRole(palette, 44)
            val content = PaletteHelpers.contentColorFor(palette, PaletteHelpers.fromRole(palette, 44))
            // The disabled container is the disabled role color at 38% alpha, composited over the
            // surface color at the disabled elevation.
            val disabledContainer = Drawing.compositeOver(
                ColorValue.withAlpha(PaletteHelpers.fromRole(palette, CardTokens.disabledContainerRole), 0.38f),
                PaletteHelpers.surfaceAt(palette, CardTokens.disabledElevation)
            )
            // The disabled content color is the normal content color at 38% alpha.
            val disabledContent = ColorValue.withAlpha(PaletteHelpers.contentColorFor(palette, PaletteHelpers.fromRole(palette, 44)), 0.38f)
            colors = CardColorSet(container, content, disabledContainer, disabledContent)
            palette.cachedCardColors = colors
        }
        return colors
    }

    @JvmStatic
    fun stringResource(id: Int, composer: Composer): String {
        // Reading LocalConfiguration makes the caller recompose on configuration changes such as
        // locale, so the string is fetched again.
        composer.consume(LocalConfiguration)
        // Resources.getString throws Resources.NotFoundException for an unknown id.
        return (composer.consume(LocalContext) as Context).resources.getString(id)
    }

    /**
     * Returns a SheetState that starts Hidden, built by SheetStateFactory and saved through a
     * saver pairing SheetSaving.save with SheetRestore.
     */
    @JvmStatic
    fun rememberTooltipState(composer: Composer): SheetState {
        val initialValue = SheetValue.Hidden
        composer.startReplaceableGroup(-1261794383)
        // The rememberSaveable inputs are false and confirmValueChange; a change in either makes
        // it build a new state.
        val inputs = arrayOfNulls<Any>(2)
        val confirmValueChange = SheetConfirm.always
        SheetThresholds.positional
        composer.startReplaceableGroup(1032784200)
        val density = composer.consume(LocalDensity) as Density
        inputs[0] = false
        inputs[1] = confirmValueChange
        val save = SheetSaving.save
        val restore = SheetRestore(false, density, confirmValueChange)
        val saver = SaverLambda(14, save, restore)
        composer.startReplaceableGroup(1097108455)
        // The factory is rebuilt when density or the confirm callback changes; all four changed
        // calls run each time, so the slot count stays fixed.
        val invalid = composer.changed(false) or composer.changed(density) or composer.changed(confirmValueChange) or composer.changed(false)
        var remembered = composer.rememberedValue()
        if (invalid || remembered === Slots.EMPTY) {
            remembered = SheetStateFactory(false, density, initialValue, confirmValueChange, false)
            composer.updateRememberedValue(remembered)
        }
        val factory = remembered as Function0<*>
        composer.endReplaceableGroup()
        val state = SaveableState.rememberSaveable(inputs, saver, factory, composer, 0, 4) as SheetState
        composer.endReplaceableGroup()
        // These two ends close the groups opened at the start, in reverse order.
        composer.endReplaceableGroup()
        return state
    }
}

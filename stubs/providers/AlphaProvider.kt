// The ripple's alpha source: a function that gives the current RippleAlpha.
package providers

typealias AlphaProvider = () -> androidx.compose.material.ripple.RippleAlpha

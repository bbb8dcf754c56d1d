// Stands for Compose foundation's MutatePriority.
package x

typealias d0_2 = androidx.compose.foundation.MutatePriority

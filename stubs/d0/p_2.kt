// Stands for Compose's SnapshotStateList.
package d0

typealias p_2<T> = androidx.compose.runtime.snapshots.SnapshotStateList<T>

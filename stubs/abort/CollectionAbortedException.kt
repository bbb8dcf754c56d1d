// Stands for kotlinx.coroutines' AbortFlowException (internal there), thrown to end a collection early.
package abort

internal typealias CollectionAbortedException = kotlinx.coroutines.flow.internal.AbortFlowException

// Stands for kotlinx.coroutines' FlowCollector.
package flow

typealias Collector<T> = kotlinx.coroutines.flow.FlowCollector<T>

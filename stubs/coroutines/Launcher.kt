// Stands for kotlinx.coroutines' launch and CoroutineScope, as app.coroutines maps them.
package coroutines

typealias Launcher = app.coroutines.TaskLauncher
typealias TaskScope = kotlinx.coroutines.CoroutineScope

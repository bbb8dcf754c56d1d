// Stands for java.lang.Runnable, the job a handler posts.
package app.runnables

typealias CancellableJob = Runnable

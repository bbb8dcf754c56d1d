// Stands for Koin's container, org.koin.core.Koin.
package core

typealias KoinApplicationHolder = org.koin.core.Koin

/*
 * Makes app.connection.ConnectionState available under the messenger.state package.
 */
package messenger.state

typealias ConnectionState = app.connection.ConnectionState

/*
 * Gives the events types messenger names; each alias is the same class, not a new type.
 */
package messenger.model

typealias SocketMessage<T> = events.SocketEvent<T>
typealias SocketRequest<T> = events.ActionEvent<T>
typealias ServiceMessage = events.SimpleEvent
typealias SocketPayload = events.BaseEvent
typealias MessagePayload = events.MessagePayload
typealias StatusPayload = events.MessageReadPayload
typealias DialogPayload = events.OperatorTypingPayload
typealias OperatorPayload = events.OperatorChangePayload

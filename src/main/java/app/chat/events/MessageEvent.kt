/*
 * Lets chat code refer to the events payload as MessageEvent.
 */
package app.chat.events

typealias MessageEvent = events.MessagePayload

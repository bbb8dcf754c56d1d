/*
 * Exposes the events payload type as MessageEvent in app.events.
 */
package app.events

typealias MessageEvent = events.MessagePayload

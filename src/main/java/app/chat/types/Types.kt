/*
 * Gives two model types the names that the chat task code uses.
 */
package app.chat.types

typealias ItemLocation = model.ItemLocation
typealias ReadMessage = model.DownloadItem

/*
 * Chat-side names for types from the model and fields packages.
 */
package app.chat.models

typealias CustomField = fields.CustomField
typealias DownloadItem = model.DownloadItem
typealias MessageDirection = model.ItemLocation
typealias MessageStatus = model.DownloadState

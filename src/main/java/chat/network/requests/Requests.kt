/*
 * Request-side names for the model's download request and delivery state.
 */
package chat.network.requests

typealias DownloadRequest = model.DownloadRequest
typealias DeliveryStatus = model.DownloadState

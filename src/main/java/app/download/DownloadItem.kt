/*
 * Exposes the model's DownloadItem type under the download package.
 */
package app.download

typealias DownloadItem = model.DownloadItem

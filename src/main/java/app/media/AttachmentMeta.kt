/*
 * Lets media code use the picked-file Attachment type as AttachmentMeta.
 */
package app.media

typealias AttachmentMeta = app.attachment.Attachment

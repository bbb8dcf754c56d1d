package models

import chat.network.models.FileContentDto

/** The upload result read as one key/value pair: the file name and the stored content path. */
typealias StringPair = FileContentDto

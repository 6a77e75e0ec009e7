/*
 * Lists folder kinds as an enum nested in an otherwise empty class.
 */
package com.obralix.coremail.mail.folder

class FolderInfo {
    enum class Type { INBOX, SENT, DRAFTS, SPAM, TRASH, ARCHIVE, ALL, IMPORTANT, FLAGGED, CUSTOM }
}

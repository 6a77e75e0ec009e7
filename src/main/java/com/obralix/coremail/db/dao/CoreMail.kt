package com.obralix.coremail.db.dao

import com.obralix.coremail.db.entity.MailData

/** A mail_data row: a message or ghost with its header. */
typealias CoreMail = MailData

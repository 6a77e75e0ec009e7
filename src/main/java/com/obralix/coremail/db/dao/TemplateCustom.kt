package com.obralix.coremail.db.dao

/** A marker on DAO classes; it adds no behaviour. */
annotation class TemplateCustom

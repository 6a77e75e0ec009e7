/*
 * DAOs implement this to expose a helper object of type Func through funcs.
 */
package com.obralix.coremail.db.dao

interface DaoFunctions<Func> {
    val funcs: Func
}

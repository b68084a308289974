/*
 * Looks up and stores deep-link records through a private DAO taken from the shared KukuFMDatabase
 * instance; when that DAO is null, lookup returns null and insert does nothing.
 */
package com.melvelio.aravali.database.repo

import android.app.Application

import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.database.dao.DeepLinkDao
import com.melvelio.aravali.database.entities.DeepLinkEntity

class DeepLinkRepo(application: Application) {
    private var dao: DeepLinkDao? = null

    init {
        dao = KukuFMDatabase.getInstance(application)?.deepLinkDao()
    }

    fun getByOriginalLink(originalLink: String): DeepLinkEntity? {
        return dao?.getByOriginalLink(originalLink)
    }

    fun insert(deepLinkEntity: DeepLinkEntity) {
        dao?.insert(deepLinkEntity)
    }
}

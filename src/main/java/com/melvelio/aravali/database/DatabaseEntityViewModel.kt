/*
 * Gives UI code one AndroidViewModel over three repositories, for downloaded episodes, channels
 * and uploaded episodes, each built from the Application when the model is created. Most methods
 * pass a call straight to one repository: the LiveData ones return observable streams, and the
 * others return plain values. The two download-list methods wrap the repository LiveData in a
 * MediatorLiveData that passes on only changed lists. The databaseTask overloads pick a repository
 * from the entity's runtime type.
 */
package com.melvelio.aravali.database

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.database.repo.ChannelRepo
import com.melvelio.aravali.database.repo.EpisodeDownloadRepo
import com.melvelio.aravali.database.repo.EpisodeUploadRepo
import com.melvelio.aravali.enums.DatabaseTaskType

class DatabaseEntityViewModel (application: Application) : AndroidViewModel(application) {

    val episodeDownloadRepo = EpisodeDownloadRepo(application)

    val channelRepo = ChannelRepo(application)

    val episodeUploadRepo = EpisodeUploadRepo(application)

    /**
     * Returned as the repository gives it, without the change filter that the download-list
     * methods below add.
     */
    fun getEpisodeDownloadByStatusLive(status : Array<String>): LiveData<List<EpisodeDownloadEntity>>?
                                       = episodeDownloadRepo.getEpisodeByStatusLive(status)

    fun getEpisodeDownloadLiveData(id: Int): LiveData<EpisodeDownloadEntity>?
                                    = episodeDownloadRepo.getEpisodeLiveData(id)

    fun getEpisodeUploadByChannelIdAndStatus(status: Array<String>, channelId: Int): LiveData<List<EpisodeUploadEntity>?>
                                    = episodeUploadRepo.getByChannelIdAndStatus(status, channelId)

    /**
     * Builds a new MediatorLiveData on each call, and the observer captures the local lastObj and
     * initialized, so each returned stream keeps its own last-seen list.
     */
    fun getProgressiveDownloadEpisodes(channelId: Int?): LiveData<List<EpisodeDownloadEntity>>? {
        var mergedOutput: MediatorLiveData<List<EpisodeDownloadEntity>>? = null

        var lastObj: List<EpisodeDownloadEntity>? = null
        var initialized = false
        val repoData: LiveData<List<EpisodeDownloadEntity>>? = episodeDownloadRepo.getProgressiveEpisodes(channelId)
        mergedOutput = MediatorLiveData<List<EpisodeDownloadEntity>>()
        // The !! throws a NullPointerException if the repository returns no LiveData; the mediator
        // observes the source only while it has an active observer of its own.
        mergedOutput.addSource(repoData!!, Observer<List<EpisodeDownloadEntity>> { item ->
            if (!initialized) {
                initialized = true
                lastObj = item
                // postValue delivers the value later on the main thread, and if several posts come
                // before delivery, only the latest reaches observers.
                mergedOutput?.postValue(lastObj)
            } else if ((item == null && lastObj != null) || (item != lastObj)) {
                lastObj = item
                mergedOutput.postValue(lastObj)
            }
        })

        return mergedOutput
    }

    /**
     * Applies the same first-emission and change filter as getProgressiveDownloadEpisodes to the
     * repository's non-progressive query.
     */
    fun getNonProgressiveDownloadEpisodes(channelId: Int?): LiveData<List<EpisodeDownloadEntity>>? {
        var mergedOutput: MediatorLiveData<List<EpisodeDownloadEntity>>? = null

        var lastObj: List<EpisodeDownloadEntity>? = null
        var initialized = false
        val repoData: LiveData<List<EpisodeDownloadEntity>>? = episodeDownloadRepo.getNonProgressiveEpisodes(channelId)
        mergedOutput= MediatorLiveData<List<EpisodeDownloadEntity>>()
        mergedOutput.addSource(repoData!!, Observer<List<EpisodeDownloadEntity>>({ item ->
            if (!initialized) {
                initialized = true
                lastObj = item
                mergedOutput?.postValue(lastObj)
            } else if (item == null && lastObj != null || item != lastObj) {
                lastObj = item
                mergedOutput.postValue(lastObj)
            }
        }))

        return mergedOutput
    }

    /**
     * These lookups return plain values instead of LiveData, so the repository decides which
     * thread runs the query.
     */
    fun getEpisodeDownloadEntityByStatus(status : String): EpisodeDownloadEntity?
                                    = episodeDownloadRepo.getEpisodeByStatus(status)

    fun searchEpisodesByName(status : String): List<EpisodeDownloadEntity>?
                                    = episodeDownloadRepo.searchEpisodesByName(status)

    fun searchChannelsByName(name : String): List<ChannelEntity>?
                                    = channelRepo.searchChannelsByName(name)

    fun getEpisodeDownloadEntityById(id : Int): EpisodeDownloadEntity?
                                    = episodeDownloadRepo.getByID(id)

    fun getEpisodeDownloadEntityByChannelId(id : Int): EpisodeDownloadEntity?
                                    = episodeDownloadRepo.getByChannelID(id)

    fun getEpisodesByChannelIdAndStatus(channelId : Int, status : Array<String>): List<EpisodeDownloadEntity>?
                                    = episodeDownloadRepo.getEpisodesByChannelIdAndStatus(channelId, status)

    fun getEpisodeDownloadByChannelIdAndProgress(channelId : Int): EpisodeDownloadEntity?
                                    = episodeDownloadRepo.getByChannelIdAndProgress(channelId)

    fun getTotalEpisodesInChannel(id: Int): Int?
                                    = episodeDownloadRepo.getTotalEpisodesInChannel(id)

    fun getTotalDownloadedEpisodesInChannel(id: Int): Int?
                                    = episodeDownloadRepo.getTotalDownloadedEpisodesInChannel(id)

    fun deleteDownloadedEpisodeInChannel(id: Int): Int?
                                    = episodeDownloadRepo.deleteDownloadedEpisodeInChannel(id)

    fun getEpisodeDownloadEntitiesByChannelId(id : Int): List<EpisodeDownloadEntity>?
                                    = episodeDownloadRepo.getAllByChannelId(id)

    /**
     * The runtime type of the entity chooses the repository and the result callback is discarded;
     * an entity of any other type is ignored with no error.
     */
    fun databaseTask(taskType: DatabaseTaskType, entity: Any) {
        when(entity) {
            is EpisodeDownloadEntity -> episodeDownloadRepo.databaseTask(taskType, entity) { type, result -> }
            is ChannelEntity -> channelRepo.databaseTask(taskType, entity) { type, result -> }
        }
    }

    fun insertBulkEpisodeDownloadEntity(entities: ArrayList<EpisodeDownloadEntity>) =
        episodeDownloadRepo.insertAll(entities)

    fun insertEpisodeDownloadEntity(entity: EpisodeDownloadEntity) : Int? =
        episodeDownloadRepo.insert(entity)

    fun updateEpisodeDownloadEntity(entity: EpisodeDownloadEntity) : Int? =
                                        episodeDownloadRepo.update(entity)

    fun deleteEpisodeDownloadEntity(entity: EpisodeDownloadEntity) : Int?
                                        = episodeDownloadRepo.delete(entity)

    fun getLastInsertedEpisodeDownloadEntity(): EpisodeDownloadEntity?
                                        = episodeDownloadRepo.getLastInserted()

    /**
     * Download tasks pass every result to listener, but channel tasks call it only for a non-null
     * result, so a channel task that yields null gives the caller no callback at all.
     */
    fun databaseTask(taskType: DatabaseTaskType, entity: Any, listener: ((DatabaseTaskType, Any?) -> Unit)) {
        when(entity) {
            is EpisodeDownloadEntity -> episodeDownloadRepo.databaseTask(taskType, entity) { type, result -> listener?.invoke(type, result) }
            is ChannelEntity -> channelRepo.databaseTask(taskType, entity) { type, result -> if (result != null) listener?.invoke(type, result)}
        }
    }

    /**
     * Returns a plain value, so whether this blocks the calling thread depends on ChannelRepo.
     */
    fun getChannel(channelId: Int): ChannelEntity?
                                    = channelRepo.getById(channelId)

    fun deleteChannel(entity: ChannelEntity): Int?
                                    = channelRepo.delete(entity)

    fun insertChannel(channel: ChannelEntity): Int?
                                    = channelRepo.insert(channel)

    fun getChannelBySlug(slug: String): ChannelEntity?
                                    = channelRepo.getChannelBySlug(slug = slug)

    /**
     * Of the channel methods here, only this full list is exposed as LiveData.
     */
    fun getAllChannels() : LiveData<List<ChannelEntity>>?
                                    = channelRepo.getAll()
}

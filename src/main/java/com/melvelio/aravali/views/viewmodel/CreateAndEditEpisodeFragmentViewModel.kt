/*
 * Links an episode create/edit screen to CreateAndEditEpisodeFragmentModule. Calls from the
 * fragment go through the public methods here to the module, and the module's results come back
 * through the ModuleCallBack overrides, which pass each value to the fragment unchanged. The class
 * keeps no state besides the module and the fragment reference, so request order and error
 * handling are left to the fragment and the module. The create and edit calls reorder some
 * arguments on the way through, so those call sites must be kept in step with the module's
 * signatures.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.CreateEpisodeResponse
import com.melvelio.aravali.model.response.EpisodePrerequisiteResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.CreateAndEditEpisodeFragmentModule
import com.melvelio.aravali.views.module.CreateAndEditEpisodeFragmentModule.ModuleCallBack
import java.io.File

class CreateAndEditEpisodeFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    ModuleCallBack {

    private val module = CreateAndEditEpisodeFragmentModule(this)
    /**
     * The cast is unchecked, so construction throws ClassCastException if the fragment does not
     * implement this module's ModuleCallBack.
     */
    private val viewListener: ModuleCallBack = fragment as ModuleCallBack

    /**
     * Both channelId and the Episode are relayed, so the fragment can tell which item in which
     * channel the result refers to.
     */
    override fun onEpisodeDeleteApiSuccess(channelId: Int, item: Episode) {
        viewListener.onEpisodeDeleteApiSuccess(channelId, item)
    }

    override fun onEpisodeDeleteApiFailure(statusCode: Int, message: String) {
        viewListener.onEpisodeDeleteApiFailure(statusCode, message)
    }

    override fun onEditEpisodeResponseSuccess(episode: Episode) {
        viewListener.onEditEpisodeResponseSuccess(episode)
    }

    override fun onEditEpisodeResponseFailure(statusCode: Int, message: String) {
        viewListener.onEditEpisodeResponseFailure(statusCode, message)
    }

    override fun onEpisodePrerequisiteResponseSuccess(respone: EpisodePrerequisiteResponse) {
        viewListener.onEpisodePrerequisiteResponseSuccess(respone)
    }

    override fun onEpisodePrerequisiteResponseFailure(statusCode: Int, message: String) {
        viewListener.onEpisodePrerequisiteResponseFailure(statusCode, message)
    }

    override fun onCreateEpisodeResponseSuccess(response: CreateEpisodeResponse) {
        viewListener.onCreateEpisodeResponseSuccess(response)
    }

    override fun onCreateEpisodeResponseFailure(statusCode: Int, message: String) {
        viewListener.onCreateEpisodeResponseFailure(statusCode, message)
    }

    override fun setViewModel(): BaseModule {
        return module
    }

    fun getEpisodePrerequisite() {
        module.getEpisodePrerequisite()
    }

    /**
     * episodeId is nullable and is forwarded as is; this method adds no null check.
     */
    fun getEpisodeDetails(episodeId: Int?) {
        module.getEpisodeDetails(episodeId)
    }

    fun createEpisode(
        channelId: Int,
        languageId: Int,
        title: String,
        description: String,
        tags: String,
        duration: Long,
        authors: String,
        writers: String,
        producers: String,
        voiceArtist: String,
        authorsTitle: String,
        writersTitle: String,
        producersTitle: String,
        voiceArtistTitle: String,
        image: File?
    ) {
        // image moves from last place to just after duration in the module call. Because image is
        // File? and the credit fields are String, putting it in the wrong position would fail to
        // compile.
        module.createEpisode(
            channelId,
            languageId,
            title,
            description,
            tags,
            duration,
            image,
            authors,
            writers,
            producers,
            voiceArtist,
            authorsTitle,
            writersTitle,
            producersTitle,
            voiceArtistTitle,
        )
    }

    /**
     * timePublishOption and publishTime are plain strings passed through without parsing.
     * createEpisode has no such fields and takes duration instead.
     */
    fun editEpisode(
        episodeId: Int,
        channelId: Int,
        languageId: Int,
        title: String,
        description: String,
        tags: String,
        timePublishOption: String,
        publishTime: String,
        authors: String,
        writers: String,
        producers: String,
        voiceArtist: String,
        authorsTitle: String,
        writersTitle: String,
        producersTitle: String,
        voiceArtistTitle: String,
        image: File?
    ) {
        // Here image sits between producers and voiceArtist, a different spot from the
        // createEpisode call, so one call site cannot be copied from the other.
        module.editEpisode(
            episodeId,
            channelId,
            languageId,
            title,
            description,
            tags,
            timePublishOption,
            publishTime,
            authors,
            writers,
            producers,
            image,
            voiceArtist,
            authorsTitle,
            writersTitle,
            producersTitle,
            voiceArtistTitle,
        )
    }

    fun deleteEpisode(channelId: Int, item: Episode) {
        module.deleteEpisode(channelId, item)
    }

}

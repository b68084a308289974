/*
 * Bridges a bottom-sheet player fragment and PlayerFragmentModule. Calls for recommendations,
 * episode and comment likes, comment loading and posting, promotion events, channel episodes and
 * feedback go to the module. Each module callback is forwarded unchanged to the fragment. The view
 * model and the fragment both implement IPlayerFragmentModuleCallBack: the module calls the view
 * model, and the view model calls the fragment. Unlike the sibling view models, module and
 * viewListener are private, so other code reaches the module only through these methods or
 * setViewModel.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.model.response.FeedbackResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.RecommendedEpisodesResponse
import com.melvelio.aravali.views.fragments.BottomSheetBaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.PlayerFragmentModule

import java.util.ArrayList

class PlayerFragmentViewModel(
    bottomSheetBaseFragment: BottomSheetBaseFragment
) : BaseViewModel(),
    PlayerFragmentModule.IPlayerFragmentModuleCallBack {
    private val module = PlayerFragmentModule(this)
    /**
     * The `as` cast throws ClassCastException during construction unless the bottom-sheet fragment
     * implements IPlayerFragmentModuleCallBack.
     */
    private val viewListener = bottomSheetBaseFragment as PlayerFragmentModule.IPlayerFragmentModuleCallBack
    /**
     * Returns the one module created when this view model was built. A new module is never created
     * per call.
     */
    public override fun setViewModel(): BaseModule {
        return module
    }

    fun getRecommendedEpisode(episodeId: Int) {
        module.getRecommendedEpisode(episodeId)
    }

    fun likeEpisode(episodeId: Int) {
        module.likeEpisode(episodeId)
    }

    fun unlikeEpisode(episodeId: Int) {
        module.unlikeEpiosde(episodeId)
    }

    /**
     * The comment cursor is a String and is passed on unchanged; it is not parsed or checked for
     * empty here.
     */
    fun getEpisodeComments(episodeId: Int, last_comment_id: String) {
        module.getEpisodeComments(episodeId, last_comment_id)
    }

    fun postEpisodeComment(episodeId: Int, commentText: String) {
        module.postComment(episodeId, commentText)
    }

    fun likeEpisodeComment(commentId: Int) {
        module.likeEpisodeComment(commentId)
    }

    fun unlikeEpisodeComment(commentId: Int) {
        module.unlikeEpisodeComment(commentId)
    }

    fun sendPromotionEvent(promotionId: Int, event: String) {
        module.sendPromotionEvent(promotionId, event)
    }
    /**
     * isPlayer is forwarded untouched. onChannelsEpisodeApiSuccess also receives an isPlayer flag,
     * which lets the fragment tell which kind of request a result answers.
     */
    fun getEpisodesByChannelSlug(slug: String, pageNo: Int, isPlayer: Boolean) {
        module.getEpisodesByChannelSlug(slug, pageNo, isPlayer)
    }

    /**
     * ids is handed to the module as the same list object, and an empty list is not filtered out
     * here.
     */
    fun sendFeedBack(ids: ArrayList<Int>, episodeId: Int) {
        module.sendFeedBack(ids, episodeId)
    }

    override fun onRecommendedResponse(recommendedEpisodesResponse: RecommendedEpisodesResponse) {
        viewListener.onRecommendedResponse(recommendedEpisodesResponse)
    }

    override fun onRecommendedFailure(msg: String) {
        viewListener.onRecommendedFailure(msg)
    }

    /**
     * Both the like and unlike callbacks carry episodeId, so the fragment can match each response
     * to its episode when several requests overlap.
     */
    override fun onEpisodeLikeSuccess(
        episodeId: Int,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        viewListener.onEpisodeLikeSuccess(episodeId, episodeLikeEpisodeResponse)
    }

    override fun onEpisodeLikeFailure(episodeId: Int, msg: String) {
        viewListener.onEpisodeLikeFailure(episodeId, msg)
    }

    override fun onEpisodeUnlikeSuccess(
        episodeId: Int,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        viewListener.onEpisodeUnlikeSuccess(episodeId, episodeLikeEpisodeResponse)
    }

    override fun onEpisodeUnlikeFailure(episodeId: Int, msg: String) {
        viewListener.onEpisodeUnlikeFailure(episodeId, msg)
    }

    override fun onEpisodeCommentsResponse(episodeComments: EpisodeCommentsResponse) {
        viewListener.onEpisodeCommentsResponse(episodeComments)
    }

    override fun onEpisodeCommentsFailure(msg: String) {
        viewListener.onEpisodeCommentsFailure(msg)
    }

    /**
     * Comment like and unlike callbacks carry only the comment id and no response body. The
     * fragment therefore has to track each comment's like state itself.
     */
    override fun onCommentLikeSuccess(commentId: Int) {
        viewListener.onCommentLikeSuccess(commentId)
    }

    override fun onCommentLikeFailure(commentId: Int) {
        viewListener.onCommentLikeFailure(commentId)
    }

    override fun onCommentUnlikeSuccess(commentId: Int) {
        viewListener.onCommentUnlikeSuccess(commentId)
    }

    override fun onCommentUnlikeFailure(commentId: Int) {
        viewListener.onCommentUnlikeFailure(commentId)
    }

    override fun onCommentPostSuccess(episodeId: Int, commentDataResponse: CommentDataResponse) {
        viewListener.onCommentPostSuccess(episodeId, commentDataResponse)
    }

    override fun onCommentPostFailure(msg: String) {
        viewListener.onCommentPostFailure(msg)
    }

    override fun onChannelsEpisodeApiSuccess(channelsEpisodeResponse: ChannelsEpisodeResponse, isPlayer: Boolean) {
        viewListener.onChannelsEpisodeApiSuccess(channelsEpisodeResponse, isPlayer)
    }

    /**
     * Channel-episode failures pass a status code with the message, while the recommendation,
     * like, comment and feedback failures here pass only a message.
     */
    override fun onChannelsEpisodeApiFailure(statusCode: Int, message: String) {
        viewListener.onChannelsEpisodeApiFailure(statusCode, message)
    }

    override fun onFeedbackSendSuccess(t: FeedbackResponse) {
        viewListener.onFeedbackSendSuccess(t)
    }

    override fun onFeedbackSendFailure(msg: String) {
        viewListener.onFeedbackSendFailure(msg)
    }
}

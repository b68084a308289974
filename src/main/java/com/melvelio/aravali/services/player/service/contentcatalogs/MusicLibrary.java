/*
 * Holds the player's process-wide state in static fields. This state is the playing channel and
 * its episode list, the current and previous positions in that list, media metadata and session
 * queue items keyed by episode id, and promotion episodes spliced into the list. setChannel resets
 * the caches and the seek position, and setPlayingPosition moves the cursor and persists it.
 * getMetadata builds metadata for the episode at the current position and starts a background art
 * download, whose result later replaces the placeholder art through updateMediaArt. Promotions are
 * loaded by setPromotion, inserted after the current episode by addPromotion and taken out again
 * by removePromotion, which also rewinds the position.
 */
package com.melvelio.aravali.services.player.service.contentcatalogs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.melvelio.aravali.KukuFMApplication;
import com.melvelio.aravali.R;
import com.melvelio.aravali.database.KukuFMDatabase;
import com.melvelio.aravali.database.MapDbEntities;
import com.melvelio.aravali.database.entities.ChannelEntity;
import com.melvelio.aravali.enums.ChannelListType;
import com.melvelio.aravali.managers.imagemanager.ImageManager;
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager;
import com.melvelio.aravali.model.Channel;
import com.melvelio.aravali.model.Episode;
import com.melvelio.aravali.model.Genre;
import com.melvelio.aravali.model.PromotionsItem;
import com.melvelio.aravali.model.response.PromotionResponse;
import com.melvelio.aravali.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class MusicLibrary {

    /**
     * Metadata built by createMediaMetadataCompat, keyed by episode id. Entries are replaced with
     * rebuilt copies, never mutated, when duration or art change.
     */
    private static final ConcurrentMap<Integer, MediaMetadataCompat> music =
            new ConcurrentHashMap<>();

    /**
     * Art downloads still running, keyed by episode id. setChannel cancels and clears them, and
     * updateMediaArt removes an entry once its art has been applied.
     */
    private static final ConcurrentMap<Integer, DownloadIconTask> downloadIconTasks =
            new ConcurrentHashMap<>();

    /**
     * Session queue items kept in step with the music map for the same ids. Their iteration order
     * follows the hash map, not the episode list.
     */
    private static final ConcurrentMap<Integer, MediaSessionCompat.QueueItem> queueItems =
            new ConcurrentHashMap<>();

    private static Channel playingChannel = null;
    /**
     * Index into the playing channel's episode list. A value of -1 means no episode has been
     * selected yet.
     */
    private static int playingPosition = -1;
    /**
     * Previous value of playingPosition. setPlayingPosition sets it to the new index when the old
     * one was -1.
     */
    private static int lastPlayingPosition = -1;
    private static int seekPosition = 0;
    /**
     * Index of the inserted promotion within the episode list, or -1 when none is pending.
     */
    private static int promotionIndex = -1;
    /**
     * Remaining times the current promotion is to be shown. It is loaded from the promotion's max
     * frequency and counted down by removePromotion.
     */
    private static int promotionCounter = 0;
    /**
     * Promotions mapped to episodes, in order. Only element 0 is ever inserted into the list, and
     * null means none are pending.
     */
    private static List<Episode> promotionEpisode = null;
    private static boolean isPromotionEventSentForThisPromotion = false;
    private static int totalDuration = 0;
    private static boolean isFirstTimePaused = true;
    private static float playingSpeed = 1.0f;
    private static boolean isDontShareEpisode = false;
    private static boolean showShareOptionsCurrentEpisode = false;
    private static boolean isToHideBottomPlayer = false;
    private static boolean isMoreEpisodeRequestInProcess = false;


    public static String getRoot() {
        return "kuku_fm";
    }

    /**
     * A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the old channel's
     * downloads do not call updateMediaArt. The old position is kept as the previous one, and
     * playingPosition itself is not reset here.
     */
    public static void setChannel(Channel channel) {
        for (DownloadIconTask task : downloadIconTasks.values()) {
            task.cancel(true);
        }
        lastPlayingPosition = playingPosition;
        music.clear();
        downloadIconTasks.clear();
        queueItems.clear();
        playingChannel = channel;
        seekPosition = 0;
        promotionEpisode = null;
        if (lastPlayingPosition == -1) {
            lastPlayingPosition = playingPosition;
        }
    }

    /**
     * For the DOWNLOADED type, the returned channel is rebuilt from the database row of the
     * playing episode's channel id, with the current episode list attached. For other types, or
     * when the row is missing, the stored channel is returned. The query runs on the calling
     * thread.
     */
    @Nullable
    public static Channel getPlayingChannel() {
        Channel channel = playingChannel;

        Episode episode = getPlayingEpisode();
        if (episode != null && channel != null && channel.getType() == ChannelListType.DOWNLOADED) {
            ChannelEntity channelEntity = KukuFMDatabase.Companion.getInstance(KukuFMApplication.Companion.getInstance())
                    .channelDao().getById(episode.getChannelId());
            if (channelEntity != null) {
                channel = MapDbEntities.INSTANCE.channelEntityToChannel(channelEntity);
                channel.setEpisodes((ArrayList) getEpisodes());
            }
        }
        return channel;
    }

    /**
     * Returns the stored channel without the database lookup done by getPlayingChannel.
     */
    public static Channel getOnlyPlayingChannel() {
        return playingChannel;
    }

    /**
     * Unlike setChannel, this leaves caches, positions and promotions untouched, and it also
     * persists the channel.
     */
    @Nullable
    public static void setPlayingChannel(Channel channel) {
        playingChannel = channel;
        SharedPreferenceManager.INSTANCE.storePlayingChannel(channel);
    }

    /**
     * A position past the end is clamped to the last episode, so position 7 in a 5-episode list
     * returns index 4. When nothing can be returned and the channel is of DOWNLOADED type, the
     * persisted channel is removed as a side effect.
     */
    public static Episode getPlayingEpisode() {
        if (playingChannel != null) {
            if (getEpisodesSize() > 0 && playingPosition > -1) {
                if (playingPosition >= getEpisodesSize()) {
                    return playingChannel.getEpisodes().get(getEpisodesSize() - 1);
                } else {
                    return playingChannel.getEpisodes().get(playingPosition);
                }
            }
        }
        if (playingChannel != null && playingChannel.getType() == ChannelListType.DOWNLOADED) {
            SharedPreferenceManager.INSTANCE.removePlayingChannel();
        }
        return null;
    }

    /**
     * Wraps around to the start: at position 4 of 5 episodes the next index is 5, which is reset
     * to 0. Returns null for no channel, an empty list or position -1. Any exception is printed
     * and also gives null.
     */
    public static Episode getNextInQueueEpisode() {
        Episode episode = null;
        try {
            if (playingChannel != null) {
                if (getEpisodesSize() > 0) {
                    if (playingPosition > -1) {
                        int nextPlayPosition = playingPosition + 1;
                        if (nextPlayPosition >= getEpisodesSize()) {
                            nextPlayPosition = 0;
                        }
                        episode = playingChannel.getEpisodes().get(nextPlayPosition);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return episode;
    }

    /**
     * Falls back to the playing episode when there is no previous position or it lies outside the
     * list.
     */
    public static Episode getLastPlayingEpisode() {
        if (playingChannel != null) {
            if (lastPlayingPosition == -1 || lastPlayingPosition >= getEpisodesSize()) {
                return getPlayingEpisode();
            }
            return playingChannel.getEpisodes().get(lastPlayingPosition);
        }
        return null;
    }

    /**
     * Stores the position in whole seconds, truncated, so 90500 ms becomes 90. The first check
     * also covers a null channel. The second guards direct indexing, which unlike
     * getPlayingEpisode does not clamp.
     */
    public static void updateEpisodeLastSeekPosition(int position) {

        if (getPlayingEpisode() == null) {
            return;
        }

        if (playingChannel.getEpisodes().size() <= MusicLibrary.playingPosition) {
            return;
        }

        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(position);
        playingChannel.getEpisodes().get(MusicLibrary.playingPosition).setLastSeekPosition(seconds);
    }

    /**
     * When there was no previous index, both previous and current become index. The new position
     * is persisted unless it points at a promotion.
     */
    public static void setPlayingPosition(int index) {
        lastPlayingPosition = playingPosition;
        if (lastPlayingPosition == -1) {
            lastPlayingPosition = index;
        }
        playingPosition = index;
        savePlayingChannelPosition();
    }

    public static int getPlayingPosition() {
        return playingPosition;
    }

    public static int getLastPlayingPosition() {
        return lastPlayingPosition;
    }

    /**
     * Rebuilds metadata for the episode at the current position on every call, which also starts
     * another art download. The lookup then uses episodeId, so it returns null unless an entry for
     * that id exists. Returns null without lookup when the channel lacks an id, slug or title.
     */
    public static MediaMetadataCompat getMetadata(int episodeId) {
        if (playingChannel.getEpisodes().size() > MusicLibrary.playingPosition) {
            Channel channel = getPlayingChannel();
            if (channel != null
                    && channel.getId() != null
                    && channel.getSlug() != null
                    && channel.getTitle() != null) {
                Episode episode = playingChannel.getEpisodes().get(MusicLibrary.playingPosition);
                createMediaMetadataCompat(channel, episode);
            } else {
                return null;
            }
        }
        return music.get(episodeId);
    }

    /**
     * The metadata starts with a bundled placeholder drawable as album art, which the download
     * task later replaces. The channel id is stored as the track number. The duration is converted
     * from seconds to milliseconds, so 125 s gives 125000. The episode image URL fills both the
     * icon URI and media URI keys.
     */
    private static void createMediaMetadataCompat(Channel channel, Episode episode) {
        DownloadIconTask downloadIconTask = new DownloadIconTask();
        downloadIconTasks.put(episode.getId(), downloadIconTask);
        downloadIconTask.execute(episode);
        Bitmap artBitmap = BitmapFactory.decodeResource(KukuFMApplication.Companion.getInstance().getResources(), R.drawable.ic_notification_kuku_fm_k);
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, channel.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(episode.getId()))
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, channel.getTitle())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, TimeUnit.MILLISECONDS.convert(episode.getDurationSeconds(), TimeUnit.SECONDS))
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, getGenre(channel.getGenres()))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, episode.getImage())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, episode.getImage())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode.getTitle())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artBitmap)
                .build();
        music.put(episode.getId(), metadata);
        queueItems.put(episode.getId(), getQueueItem(metadata.getDescription()));
    }

    /**
     * Joins genre titles with a comma and a space, with no separator after the last one. A null or
     * empty list gives an empty string.
     */
    public static String getGenre(List<Genre> genres) {
        StringBuilder genre = new StringBuilder();
        if (genres != null) {
            for (int i = 0; i < genres.size(); i++) {
                String g = genres.get(i).getTitle();
                genre.append(g);
                if (i < genres.size() - 1) {
                    genre.append(", ");
                }
            }
        }
        return genre.toString();
    }

    /**
     * Metadata is immutable, so a copy with the new duration replaces the entry. The queue item is
     * not rebuilt, and unknown ids are ignored.
     */
    public static void updateExactDuration(int episodeId, long exactDuration) {
        MediaMetadataCompat metadata = music.get(episodeId);
        if (metadata != null) {
            metadata = new MediaMetadataCompat.Builder(metadata)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, exactDuration)
                    .build();
            music.put(episodeId, metadata);
        }
    }

    /**
     * Called when a download finishes. It sets both album art and display icon, rebuilds the queue
     * item so it carries the new description, and drops the finished task. Nothing happens if
     * setChannel already cleared the entry.
     */
    public static void updateMediaArt(int episodeId, Bitmap albumArt) {
        MediaMetadataCompat metadata = music.get(episodeId);
        if (metadata != null) {
            metadata = new MediaMetadataCompat.Builder(metadata)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, albumArt)
                    .build();
            music.put(episodeId, metadata);
            queueItems.put(episodeId, getQueueItem(metadata.getDescription()));
            downloadIconTasks.remove(episodeId);
        }
    }

    public static int getSeekPosition() {
        return seekPosition;
    }

    public static void setSeekPosition(int seekPosition) {
        MusicLibrary.seekPosition = seekPosition;
    }

    /**
     * Loads the episode image at 800 by 480 off the main thread and hands it to updateMediaArt on
     * completion. The episode is remembered in doInBackground so onPostExecute knows which id to
     * update.
     */
    private static class DownloadIconTask extends AsyncTask<Episode, Void, Bitmap> {

        private Episode episode;

        @Override
        protected Bitmap doInBackground(Episode... params) {
            episode = params[0];
            // Interruption or a failed load is printed and yields null.
            try {
                return ImageManager.INSTANCE.getBitmapSync(episode.getImage(), 800, 480);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the placeholder art in place.
            if (bitmap != null) {
                updateMediaArt(episode.getId(), bitmap);
            }
        }
    }

    /**
     * Copies the description, giving it a non-null extras bundle. The copy's hashCode, not the
     * episode id, becomes the queue id.
     */
    public static MediaSessionCompat.QueueItem getQueueItem(MediaDescriptionCompat description) {
        Bundle extras = description.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        MediaDescriptionCompat newDescription = new MediaDescriptionCompat.Builder()
                .setMediaId(description.getMediaId())
                .setTitle(description.getTitle())
                .setSubtitle(description.getSubtitle())
                .setDescription(description.getDescription())
                .setIconBitmap(description.getIconBitmap())
                .setIconUri(description.getIconUri())
                .setMediaUri(description.getMediaUri())
                .setExtras(extras)
                .build();
        return new MediaSessionCompat.QueueItem(newDescription, newDescription.hashCode());
    }

    /**
     * Returns a new raw list, so changing it does not touch the cache.
     */
    public static ArrayList getMediaQueueItems() {
        return new ArrayList<>(queueItems.values());
    }

    private static String getAlbumArtUri(String albumArtResName) {
        return "android.resource://com.kukufm.audiobook/drawable/" + albumArtResName;
    }

    /**
     * Reverses the episode list in place, then finds the playing and previous episodes again by
     * id. Requires a channel with a playing episode. promotionIndex is mirrored, so index 3 in 10
     * items becomes 6. Returns false when either episode is not found, leaving the list reversed.
     */
    public static boolean reverse() {
        Episode playingEpisode = getPlayingEpisode();
        Episode lastEpisode = getLastPlayingEpisode();
        boolean hasPlayingPosition = false;
        boolean hasLastPlayingPosition = false;
        ArrayList<Episode> reverseList = new ArrayList<>();
        for (int i = playingChannel.getEpisodes().size() - 1; i >= 0; i--) {
            reverseList.add(playingChannel.getEpisodes().get(i));
        }
        playingChannel.getEpisodes().clear();
        playingChannel.getEpisodes().addAll(reverseList);
        if (promotionIndex > -1 && promotionIndex < reverseList.size()) {
            promotionIndex = reverseList.size() - 1 - promotionIndex;
        }
        for (int i = 0; i < playingChannel.getEpisodes().size(); i++) {
            Episode episode = playingChannel.getEpisodes().get(i);
            if (episode.getId() == playingEpisode.getId()) {
                playingPosition = i;
                hasPlayingPosition = true;
            }
            if (episode.getId() == lastEpisode.getId()) {
                lastPlayingPosition = i;
                hasLastPlayingPosition = true;
            }
            // Stops once both ids are found. The Gson round trip gives an independent copy, so
            // removing the promotion from it leaves the live list intact. The copy and the
            // position are then persisted.
            if (hasPlayingPosition && hasLastPlayingPosition) {
                // Store a copy of the channel without the currently playing promotion
                Channel channel = new Gson().fromJson(new Gson().toJson(playingChannel), Channel.class);
                if (channel.getEpisodes().get(playingPosition).isPromotion() != null && channel.getEpisodes().get(playingPosition).isPromotion()) {
                    channel.getEpisodes().remove(playingPosition);
                }
                SharedPreferenceManager.INSTANCE.storePlayingChannel(channel);
                savePlayingChannelPosition();
                return true;
            }
        }
        return false;
    }

    /**
     * Skips persisting when the playing episode is absent or is a promotion, so only regular
     * episodes' positions are stored here.
     */
    public static void savePlayingChannelPosition() {
        if (getPlayingEpisode() != null
                && (getPlayingEpisode().isPromotion() == null || !getPlayingEpisode().isPromotion())) {
            SharedPreferenceManager.INSTANCE.storePlayingPosition(playingPosition);
        }
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect playback state.
     */
    public static List<Episode> getEpisodes() {
        return playingChannel.getEpisodes();
    }

    /**
     * Zero when there is no channel or no episode list.
     */
    public static int getEpisodesSize() {
        return (playingChannel != null && playingChannel.getEpisodes() != null) ? playingChannel.getEpisodes().size() : 0;
    }

    /**
     * Returns an empty string rather than null when there is no channel or type.
     */
    @Nullable
    public static String getPlayingType() {
        Channel channel = getOnlyPlayingChannel();
        return (channel != null && channel.getType() != null) ? channel.getType().getType() : "";
    }

    /**
     * Replaces pending promotions only when the response has at least one. A null or empty list
     * keeps any earlier ones.
     */
    public static void setPromotion(PromotionResponse promotionResponse) {
        if (promotionResponse.getPromotions() != null && promotionResponse.getPromotions().size() > 0) {
            promotionEpisode = new ArrayList<>();
            for (PromotionsItem promotionItem : promotionResponse.getPromotions()) {
                Episode e = CommonUtil.INSTANCE.mapPromotionToEpisode(promotionItem);
                promotionEpisode.add(e);
            }
        }
    }

    /**
     * Call only when hasPromotion is true. Inserts the first pending promotion right after the
     * current episode, so at position 2 it goes to index 3 and later episodes shift by one. When
     * the position is past the end, it is appended. The counter is reloaded only when it has run
     * out, so re-inserting the same promotion keeps its count.
     */
    public static void addPromotion() {
        if (playingChannel != null && playingChannel.getEpisodes() != null) {
            if (playingChannel.getEpisodes().size() > MusicLibrary.playingPosition) {
                promotionIndex = playingPosition + 1;
                playingChannel.getEpisodes().add(promotionIndex, promotionEpisode.get(0));
            } else {
                promotionIndex = playingChannel.getEpisodes().size();
                playingChannel.getEpisodes().add(promotionEpisode.get(0));
            }
            if (promotionCounter <= 0) {
                promotionCounter = promotionEpisode.get(0).getMaxFrequency();
            }
        }
    }

    /**
     * Called with the promotion as the playing episode. Example: promotion at index 3 and playing
     * 3. The position drops to 2 and index 3 is removed with its metadata and queue item. Episode
     * 2's seek is zeroed, and setPlayingPosition(0) leaves previous 2 and current 0. If the
     * counter is still positive, the promotion stays pending for the next addPromotion.
     */
    public static void removePromotion() {
        promotionCounter--;
        playingPosition--;
        lastPlayingPosition = playingPosition;
        // Once the promotion has been shown its maximum number of times, move on to the next one
        if (promotionCounter <= 0) {
            // When the count is used up, the promotion also leaves the pending list. The index is
            // cleared only once no promotions remain.
            if (promotionIndex > -1
                    && playingChannel.getEpisodes() != null
                    && playingChannel.getEpisodes().size() > promotionIndex) {

                int episodeId = playingChannel.getEpisodes().get(promotionIndex).getId();
                music.remove(episodeId);
                queueItems.remove(episodeId);
                playingChannel.getEpisodes().remove(promotionIndex);
            }
            if (promotionEpisode != null) {
                if (promotionEpisode.size() > 0) {
                    promotionEpisode.remove(0);
                }
                if (promotionEpisode.size() == 0) {
                    promotionEpisode = null;
                    promotionIndex = -1;
                }
            }
        } else {
            if (playingChannel != null
                    && playingChannel.getEpisodes() != null
                    && playingChannel.getEpisodes().size() > promotionIndex) {

                int episodeId = playingChannel.getEpisodes().get(promotionIndex).getId();
                music.remove(episodeId);
                queueItems.remove(episodeId);
                playingChannel.getEpisodes().remove(promotionIndex);
            }
        }
        updateEpisodeLastSeekPosition(0);
        setPlayingPosition(0);
    }

    public static boolean hasPromotion() {
        return (promotionEpisode != null && promotionEpisode.size() > 0);
    }

    /**
     * Max frequency of the playing episode minus the remaining count: frequency 3 with counter 1
     * gives 2. It refers to the promotion only while the promotion is playing.
     */
    public static int promotionShownCount() {
        if (getPlayingEpisode() != null)
            return getPlayingEpisode().getMaxFrequency() - promotionCounter;
        return 0;
    }

    /**
     * Leaves promotionIndex and any promotion already inserted in the list as they are.
     */
    public static void clearPromotion() {
        promotionCounter = 0;
        if (promotionEpisode != null) {
            promotionEpisode.clear();
            promotionEpisode = null;
        }
    }

    public static void setIsPromotionShowed(boolean status) {
        isPromotionEventSentForThisPromotion = status;
    }

    public static boolean isPromotionEventSentForThisPromotion() {
        return isPromotionEventSentForThisPromotion;
    }

    public static void setTotalDuration(int duration) {
        totalDuration = duration;
    }

    public static int getTotalDuration() {
        return totalDuration;
    }

    /**
     * One-way flag: it starts true and setIsFirstTimePaused can only clear it.
     */
    public static boolean isIsFirstTimePaused() {
        return isFirstTimePaused;
    }

    public static void setIsFirstTimePaused() {
        isFirstTimePaused = false;
    }

    public static float getPlayingSpeed() {
        return playingSpeed;
    }

    public static void setPlayingSpeed(float speed) {
        playingSpeed = speed;
    }

    public static boolean isIsDontShareEpisode() {
        return isDontShareEpisode;
    }

    /**
     * One-way flag: it can only be set, never cleared here.
     */
    public static void setIsDontShareEpisode() {
        isDontShareEpisode = true;
    }

    public static boolean isIsToHideBottomPlayer() {
        return isToHideBottomPlayer;
    }

    public static void setIsToHideBottomPlayer(boolean status) {
        isToHideBottomPlayer = status;
    }

    public static boolean isShowShareOptionsCurrentEpisode() {
        return showShareOptionsCurrentEpisode;
    }

    public static void setShowShareOptionsCurrentEpisode(boolean status) {
        showShareOptionsCurrentEpisode = status;
    }

    /**
     * Appends to the live list and persists the whole channel, including any inserted promotion.
     */
    public static void addMoreEpisodes(List<Episode> list) {
        playingChannel.getEpisodes().addAll(list);
        SharedPreferenceManager.INSTANCE.storePlayingChannel(playingChannel);
    }

    /**
     * True when the list is null or the position is the last index. A position past the end gives
     * false.
     */
    public static boolean isLastItemPlayingInQueue() {
        return playingChannel.getEpisodes() == null || (playingChannel.getEpisodes().size() - 1) == playingPosition;
    }

    public static boolean isIsMoreEpisodeRequestInProcess() {
        return isMoreEpisodeRequestInProcess;
    }

    public static void setIsMoreEpisodeRequestInProcess(boolean status) {
        isMoreEpisodeRequestInProcess = status;
    }

    /**
     * Linear scan matching by episode id. Returns false when there is no channel or list.
     */
    public static boolean isEpisodePresentInChannel(Episode episode) {
        if (playingChannel != null && playingChannel.getEpisodes() != null) {
            boolean hasEpisode = false;
            for (Episode e : playingChannel.getEpisodes()) {
                if (episode.getId() == e.getId()) {
                    hasEpisode = true;
                    break;
                }
            }
            return hasEpisode;
        }
        return false;
    }
}

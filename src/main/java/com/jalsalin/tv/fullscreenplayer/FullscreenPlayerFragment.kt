/*
 * Shows fullscreen playback for one MediaItem: the playback controls, a progress bar or LIVE
 * indicator, a thumbnail, a blurred background and a row of four recommendation tiles.
 * onViewCreated resolves the item, restores any saved progress and then calls loadView, which
 * builds the controls and the tile focus wiring and starts observing recommendations from the
 * ViewModel. Metadata and progress callbacks then update single views in place, and only a change
 * of content type or a newly started item rebuilds the whole view through loadView. The mediaItem
 * and controls fields are shared by these paths, and controls only exists after the first
 * loadView. A focus listener on the tiles raises or lowers the recommendation row as focus enters
 * or leaves it.
 */
package com.jalsalin.tv.fullscreenplayer

import android.animation.ObjectAnimator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalsalin.tv.R
import com.jalsalin.tv.activities.BaseActivity
import com.jalsalin.tv.customui.IHeartIconButton
import com.jalsalin.tv.interfaces.OnBackPressedListener
import com.jalsalin.tv.media.AudioProgress
import com.jalsalin.tv.media.ControllerConnectedListener
import com.jalsalin.tv.media.PlaybackPositionTracker
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.metadata.MetadataUpdateListener
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.networking.models.Recommendation
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.playback.PlaybackControls
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.hide
import com.jalsalin.tv.utils.isNotVisible
import com.jalsalin.tv.utils.isVisible
import com.jalsalin.tv.utils.show
import com.jalsalin.tv.utils.toMediaItem

import jp.wasabeef.glide.transformations.BlurTransformation

import timber.log.Timber

/**
 * The host activity must implement IHeartPlayer, because every player call casts the activity to
 * it. Playback and metadata events reach this fragment through the listener interfaces it
 * implements.
 */
class FullscreenPlayerFragment : Fragment(), FullscreenPlayerView,
        MetadataUpdateListener, ControllerConnectedListener,
        OnBackPressedListener {
    /**
     * Set in onCreate and scoped to this fragment, so it lasts across view re-creation.
     */
    private lateinit var viewModel: FullscreenViewModel
    /**
     * First set by loadMediaItem. onMetadataChanged replaces it when the content type changes, and
     * onPlaybackStarted replaces it for each new item. Every loader reads the current value.
     */
    private lateinit var mediaItem: MediaItem
    /**
     * Rebuilt on every loadView. updatePlaybackControls and hideRecommendationRow read it without
     * a check, so they throw if called before the first loadView.
     */
    private lateinit var controls: PlaybackControls

    /**
     * OnFocusChangeListener used for the content tiles in playback fullscreen mode, ie when the
     * user navigates from the playback controls to the content tiles, slides the recommended
     * content row up, dims the background and shows the row label
     */
    private val onTileFocusChangeListener: View.OnFocusChangeListener = object : View.OnFocusChangeListener {
        // The label's visibility serves as the flag for a raised row, because animateTilesUp shows
        // the label and animateTilesDown hides it.
        private val isShowingTiles: Boolean
            get() = view!!.findViewById<TextView>(R.id.recommendedLabel).visibility == View.VISIBLE

        private val isAnyTileFocused: Boolean
            get() = (view!!.findViewById<View>(R.id.recommendedTileOne).isFocused
                    || view!!.findViewById<View>(R.id.recommendedTileTwo).isFocused
                    || view!!.findViewById<View>(R.id.recommendedTileThree).isFocused
                    || view!!.findViewById<View>(R.id.recommendedTileFour).isFocused)

        // Only a change of state animates. Moving focus from one tile to another while the row is
        // up causes no new slide.
        private val shouldAnimateUp: Boolean
            get() = isAnyTileFocused && !isShowingTiles

        private val shouldAnimateDown: Boolean
            get() = isShowingTiles && !isAnyTileFocused

        private fun animateTilesUp() {
            val tiles = view!!.findViewById<View>(R.id.recommendationLayout)

            // The target is an absolute translationY, not a delta, so repeated calls never push
            // the row further up.
            val slideUp = ObjectAnimator.ofFloat(
                    tiles, "translationY", -385f
            )
            slideUp.duration = 500
            slideUp.start()

            // The dimming overlay fades over the same 500 ms as the slide, so the two effects run
            // in step.
            view!!.findViewById<View>(R.id.recommendedBlackout)
                    .animate()
                    .setDuration(500)
                    .alpha(0.7f)

            val label = view!!.findViewById<TextView>(R.id.recommendedLabel)
            label.show()
        }

        private fun animateTilesDown() {
            val tiles = view!!.findViewById<View>(R.id.recommendationLayout)

            // A target of 0 puts the row back at its layout position.
            val slideDown = ObjectAnimator.ofFloat(
                    tiles, "translationY", 0f
            )
            slideDown.duration = 500
            slideDown.start()

            view!!.findViewById<View>(R.id.recommendedBlackout)
                    .animate()
                    .setDuration(500)
                    .alpha(0f)

            val label = view!!.findViewById<TextView>(R.id.recommendedLabel)
            label.gone()
        }

        // First decides whether the row should rise or fall, then scales the tile that changed.
        // For example, focus moving from btnPlayPause to tile one: a tile is focused and the label
        // is hidden, so the row animates up, then tile one scales in and shows its details.
        override fun onFocusChange(tile: View, hasFocus: Boolean) {
            if (shouldAnimateUp) {
                animateTilesUp()
            } else if (shouldAnimateDown) {
                animateTilesDown()
            }

            val trackDetailsText = tile.findViewById<TextView>(R.id.recommendedTrackDetailsText)
            val contentIcon = tile.findViewById<ImageView>(R.id.recommendedContentIcon)

            if (hasFocus) {
                val anim = AnimationUtils.loadAnimation(requireActivity(),
                        R.anim.recommended_tile_scale_in)
                // fillAfter keeps the tile at its final scale. Without it, the tile would snap
                // back to normal size when the animation ends.
                anim.fillAfter = true
                tile.startAnimation(anim)

                trackDetailsText.show()
                contentIcon.show()
            } else {
                val anim = AnimationUtils.loadAnimation(requireActivity(),
                        R.anim.recommended_tile_scale_out)
                anim.fillAfter = true
                tile.startAnimation(anim)

                trackDetailsText.gone()
                contentIcon.gone()
            }
        }
    }

    /**
     * Casts on each access. It throws if the fragment is detached (activity is null) or if the
     * activity isn't an IHeartPlayer.
     */
    private val iHeartPlayer: IHeartPlayer
        get() = activity as IHeartPlayer

    /**
     * A new array is built on each access, in a fixed order, so an index into a recommendations
     * list matches a tile. The four entries match the size check in loadRecommendations.
     */
    private val recommendationTiles: Array<View>
        get() = arrayOf(
                view!!.findViewById(R.id.recommendedTileOne),
                view!!.findViewById(R.id.recommendedTileTwo),
                view!!.findViewById(R.id.recommendedTileThree),
                view!!.findViewById(R.id.recommendedTileFour)
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(FullscreenViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fullscreen_player, container, false)
    }

    /**
     * The order matters here. mediaItem must exist before the saved position is matched by id and
     * before loadView builds the views. When the activity already has a media controller, the
     * connection and its current metadata are replayed right away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadMediaItem()
        setPreviousPlaybackPosition()
        loadView()
        MediaControllerCompat.getMediaController(requireActivity())?.let { controller ->
            onControllerConnected()
            controller.metadata?.let { metadata ->
                onMetadataChanged(metadata)
            }
        }
    }

    /**
     * Returning true consumes the back press. A visible label means the row is raised, so back
     * first moves focus to the controls, which lowers the row through the tile focus listener.
     */
    override fun onBackPressed(): Boolean {
        return if (view!!.findViewById<TextView>(R.id.recommendedLabel).isVisible()) {
            // Moving focus back to the playback controls slides the recommendation row down
            view!!.findViewById<IHeartIconButton>(R.id.btnPlayPause).requestFocus()
            true
        } else {
            // Let the host handle the back press
            false
        }
    }

    override fun updatePlaybackControls() {
        controls.updateControls()
    }

    /**
     * For example, switching from a LIVE station to a PODCAST rebuilds the whole view. A new track
     * with the same type only goes on to the interface's default handling in the super call.
     */
    override fun onMetadataChanged(metadata: MediaMetadataCompat) {
        val updatedMediaAssetItem = metadata.toMediaItem()
        // Only reload the view when the content type changes
        if (mediaItem.type != updatedMediaAssetItem.type) {
            mediaItem = updatedMediaAssetItem
            loadView()
        }
        super.onMetadataChanged(metadata)
    }

    /**
     * Unlike onMetadataChanged, this always rebuilds the view, even when the content type is
     * unchanged.
     */
    override fun onPlaybackStarted(item: MediaItem) {
        // Update the playback details for the new item and display the content
        mediaItem = item
        loadView()
        iHeartPlayer.showDetails(item)
    }

    override fun onRecommendedContentClicked(recommendation: Recommendation, card: View) {
        Timber.d("onRecommendedContentClicked called with recommendation [ $recommendation ], card [ $card ]")
        val player = iHeartPlayer
        player.play(recommendation.toMediaItem())
        player.showPlayer()
    }

    /**
     * The isInitialized guard is needed because this callback can arrive before loadView has
     * created controls.
     */
    override fun onControllerConnected() {
        if (this::controls.isInitialized) {
            controls.updateControls()
        }
        (activity as? BaseActivity)?.pollLiveStationMetadata()
    }

    /**
     * LIVE items have no progress to show. Duration and position are in milliseconds and are
     * divided by 1000. For example, a duration of 185000 becomes 185 seconds for formatPlayerTime.
     * A duration of 0 leaves both time labels as they are, but still updates the bar.
     */
    override fun onAudioProgressUpdate(progress: AudioProgress) {
        if (mediaItem.type != ContentType.LIVE) {
            view!!.findViewById<ProgressBar>(R.id.playerProgressBar)?.apply {
                this.progress = progress.progress
            }
            if (progress.duration > 0) {
                view!!.findViewById<TextView>(R.id.playerEndTime)?.apply {
                    text = Helpers.formatPlayerTime(progress.duration / 1000)
                }
                view!!.findViewById<TextView>(R.id.playerCurrentTime)?.apply {
                    text = Helpers.formatPlayerTime(progress.position / 1000)
                }
            }
        }
    }

    override fun onTrackTitleChanged(trackTitle: String?, contentType: ContentType) {
        Timber.d("onTrackTitleChanged() called with: trackTitle = [$trackTitle], contentType = [$contentType]")
        // ARTIST titles get the radio suffix appended. A PODCAST title is written only while the
        // view is empty, so the first title stays until the view is inflated again.
        when (contentType) {
            ContentType.ARTIST -> {
                view!!.findViewById<TextView>(R.id.trackTitleText).text =
                        "$trackTitle ${getString(R.string.radio)}"
            }
            ContentType.PODCAST -> {
                // Only set the podcast title when none is shown yet
                if (view!!.findViewById<TextView>(R.id.trackTitleText).text.isNullOrEmpty()) {
                    view!!.findViewById<TextView>(R.id.trackTitleText).text = trackTitle
                }
            }
            else -> view!!.findViewById<TextView>(R.id.trackTitleText).text = trackTitle
        }
    }

    override fun onTrackNameChanged(trackName: String?, contentType: ContentType) {
        view!!.findViewById<TextView>(R.id.trackNameText).text = trackName
    }

    override fun onTrackDetailsChanged(trackDetails: String?, contentType: ContentType) {
        // The comparison ignores case. A null trackDetails does not match and clears the text.
        if (trackDetails.equals(ContentType.LIVE.value, ignoreCase = true)) {
            // No need to show the "Live" details label
            return
        }
        view!!.findViewById<TextView>(R.id.trackDetailsText).text = trackDetails
    }

    override fun onTrackThumbnailChanged(url: String?, contentType: ContentType, id: String?) {
        Timber.d("onTrackThumbnailChanged() called with: url = [$url], contentType = [$contentType], id = [$id]")
        // The two when blocks are independent, so a PLAYLIST updates both the thumbnail and the
        // background. The current drawable is used as the placeholder, so the old image stays on
        // screen while the new one loads.
        when (contentType) {
            ContentType.ARTIST, ContentType.PLAYLIST, ContentType.FAVORITES -> {
                Glide.with(requireContext())
                        .load(url)
                        .apply(RequestOptions()
                                .centerCrop()
                                .placeholder(view!!.findViewById<ImageView>(R.id.miniThumbnail).drawable)
                        )
                        .into(view!!.findViewById<ImageView>(R.id.miniThumbnail))
            }
            else -> {}
        }
        when (contentType) {
            ContentType.LIVE, ContentType.PLAYLIST -> {
                // Load blur background when station thumbnail changes
                if (view!!.findViewById<ConstraintLayout>(R.id.fullscreenLayout).tag == url) {
                    return
                }
                view!!.findViewById<ConstraintLayout>(R.id.fullscreenLayout).apply {
                    tag = url
                }
                // With no url, the background falls back to the blurred image of the current
                // mediaItem.
                if (url.isNullOrEmpty()) {
                    loadBlurBackground()
                } else {
                    Glide.with(requireContext())
                            .load(url)
                            .apply(RequestOptions.bitmapTransform(
                                    BlurTransformation(BLUR_RADIUS, BLUR_SAMPLING)))
                            .into(view!!.findViewById<ImageView>(R.id.fullscreenBackground))
                }
            }
            else -> {}
        }
    }

    /**
     * Restores progress only when the tracked position belongs to the item being shown. The
     * percentage is position * 100 / duration; for example, 30000 ms of 120000 ms gives 25. A
     * duration of 0 gives 0, which avoids dividing by zero.
     */
    private fun setPreviousPlaybackPosition() {
        PlaybackPositionTracker.position?.let { position ->
            if (position.id == mediaItem.id) {
                val progress = if (position.duration == 0L) {
                    0L
                } else {
                    position.position * 100 / position.duration
                }
                onAudioProgressUpdate(AudioProgress(progress.toInt(), position.duration, position.position))
            }
        }
    }

    private fun loadMediaItem() {
        // The guard keeps an item that metadata has already updated when the view is re-created.
        // The cast throws if the arguments lack the item, so newInstance should be used to create
        // the fragment.
        if (!this::mediaItem.isInitialized) {
            // Read the media item passed in the fragment arguments
            mediaItem = arguments?.getSerializable(ARG_MEDIA_ITEM) as MediaItem
            // Prefer the currently playing item when its content type differs
            iHeartPlayer.currentPlayingItem?.let { item ->
                if (item.type != mediaItem.type) {
                    mediaItem = item
                }
            }
        }
    }

    /**
     * Controls must be built first, because setupRecommendationLayout wires focus from their
     * buttons, and a null or wrong-sized recommendation result calls hideRecommendationRow, which
     * also uses them.
     */
    private fun loadView() {
        controls = PlaybackControls.setupControls(
                view!!.findViewById(R.id.playbackControls),
                iHeartPlayer,
                mediaItem
        )
        setupRecommendationLayout()
        setupProgressIndicator()
        loadThumbnail()
        loadBlurBackground()
        loadRecommendations()
    }

    private fun hideRecommendationRow() {
        view!!.findViewById<View>(R.id.recommendationLayout).gone()
        // A nextFocusDownId of 0 (View.NO_ID) removes the down-navigation that pointed at the now
        // hidden first tile.
        controls.getButtons().forEach { button ->
            button.nextFocusDownId = 0
        }
    }

    private fun loadRecommendations() {
        // A null result hides the row; a list of any other size than four is handled in the
        // overload below. The observer of an earlier call on this view is replaced, not added to.
        viewModel.loadRecommendations(mediaItem).apply { removeObservers(viewLifecycleOwner) }.observe(viewLifecycleOwner, Observer { recommendations ->
            if (recommendations != null) {
                loadRecommendations(recommendations)
            } else {
                hideRecommendationRow()
            }
        })
    }

    private fun setupRecommendationLayout() {
        // The focus wiring is done on every loadView, before any recommendations arrive. Setting
        // the same ids and listener again has no further effect.
        val tiles = recommendationTiles

        controls.getButtons().forEach { button ->
            // Allow navigating from the playback controls to the first recommendation
            button.nextFocusDownId = R.id.recommendedTileOne
        }

        tiles.forEach { tile ->
            // Allow navigating up from the recommendation tiles back to the playback controls
            tile.nextFocusUpId = R.id.btnPlayPause
            // Hide the tile details until the tile is focused
            tile.setOnFocusChangeListener(onTileFocusChangeListener)
        }

        // Apply focus wrapping, ie allow focus moving to the first tile from the last tile, and
        // the other way around
        val lastIndex = tiles.size - 1
        // With four tiles, lastIndex is 3, so pressing left on tile one moves to tile four, and
        // pressing right on tile four moves to tile one.
        tiles[0].nextFocusLeftId = tiles[lastIndex].id
        tiles[lastIndex].nextFocusRightId = tiles[0].id

        setRecommendationsTitle()
    }

    /**
     * The default empty list gives the copy used before data arrives. Once recommendations are
     * bound, a LIVE station with any PODCAST recommendation gets the "more from this station"
     * title even when it is not owned and operated.
     */
    private fun setRecommendationsTitle(recommendations: List<Recommendation> = emptyList()) {
        val text = when (ContentType.from(mediaItem)) {
            ContentType.LIVE -> {
                // Only providing "More from this station" for O/O stations
                var ownedAndOperated = mediaItem.isOwnedAndOperated
                recommendations.forEach {
                    if (it.contentType == ContentType.PODCAST) {
                        // Podcast recommendations also enable the "More from this station" copy
                        ownedAndOperated = true
                    }
                }
                if (ownedAndOperated) {
                    getString(R.string.rec_title_more_from_station, mediaItem.title)
                } else {
                    getString(R.string.rec_title_more_from_top_us_stations)
                }
            }
            ContentType.ARTIST -> getString(R.string.rec_title_more_artists_like_artist, mediaItem.title)
            ContentType.PLAYLIST -> getString(R.string.rec_title_explore_popular_decades)
            ContentType.PODCAST -> getString(R.string.rec_title_explore_trending_podcasts)
            else -> getString(R.string.recommendations)
        }
        // Apply copy on the recommendations row
        view!!.findViewById<TextView>(R.id.recommendedLabel).text = text
    }

    private fun loadRecommendations(recommendations: List<Recommendation>) {
        // Exactly four are required, to match the fixed tiles. Any other count, including zero,
        // hides the whole row instead of binding it partly.
        if (recommendations.size != 4) {
            Timber.d("The number of recommendations must be 4 and got ${recommendations.size}")
            hideRecommendationRow()
            return
        }
        setRecommendationsTitle(recommendations)
        // Ensure recommendation row is shown
        view!!.findViewById<View>(R.id.recommendationLayout).apply {
            if (isNotVisible()) {
                show()
            }
        }
        // Bind recommendations to the tiles in the recommendation row
        recommendations.forEachIndexed { index, recommendation ->
            val tile = recommendationTiles[index]
            val contentIcon = tile.findViewById<ImageView>(R.id.recommendedContentIcon)
            val trackNameText = tile.findViewById<TextView>(R.id.recommendedTrackNameText)
            val trackDetailsText = tile.findViewById<TextView>(R.id.recommendedTrackDetailsText)
            val thumbnail = tile.findViewById<ImageView>(R.id.recommendedThumbnail)
            trackNameText.text = recommendation.title
            // Details start hidden. The tile focus listener shows them when the tile gains focus.
            trackDetailsText.visibility = View.GONE
            trackDetailsText.text = recommendation.metadata
            contentIcon.setImageResource(recommendation.contentType.icon)
            // Glide.with(this) ties the request to this fragment's lifecycle. thumbnail(0.5f)
            // shows a half-size version first while the full image loads.
            Glide.with(this)
                    .load(recommendation.imageUrl)
                    .thumbnail(0.5f)
                    .apply(RequestOptions().centerCrop())
                    .into(thumbnail)
            // Attach listener to each tile in the recommendation row
            tile.setOnClickListener {
                onRecommendedContentClicked(recommendation, tile)
            }
        }
    }

    /**
     * Removing the padding and the font padding lets the time labels line up closely with the
     * progress bar.
     */
    private fun setupProgressIndicator() {
        view!!.findViewById<TextView>(R.id.playerCurrentTime).apply {
            setPadding(0, 0, 0, 0)
        }
        view!!.findViewById<TextView>(R.id.playerEndTime).apply {
            setPadding(0, 0, 0, 0)
        }
        view!!.findViewById<TextView>(R.id.playerCurrentTime).apply {
            includeFontPadding = false
        }
        view!!.findViewById<TextView>(R.id.playerEndTime).apply {
            includeFontPadding = false
        }
        // LIVE items have no position or duration, so the progress views are swapped for the LIVE
        // indicator. Any other type shows the reverse set.
        if (mediaItem.type == ContentType.LIVE) {
            // Hide the audio progress and show the LIVE indicator
            view!!.findViewById<TextView>(R.id.liveIndicatorLabel).show()
            view!!.findViewById<View>(R.id.liveIndicatorStart).show()
            view!!.findViewById<View>(R.id.liveIndicatorEnd).show()
            view!!.findViewById<ProgressBar>(R.id.playerProgressBar).hide()
            view!!.findViewById<TextView>(R.id.playerCurrentTime).hide()
            view!!.findViewById<TextView>(R.id.playerEndTime).hide()
        } else {
            // Display the audio progress indicator fully
            view!!.findViewById<TextView>(R.id.liveIndicatorLabel).hide()
            view!!.findViewById<View>(R.id.liveIndicatorStart).hide()
            view!!.findViewById<View>(R.id.liveIndicatorEnd).hide()
            view!!.findViewById<ProgressBar>(R.id.playerProgressBar).show()
            view!!.findViewById<TextView>(R.id.playerCurrentTime).show()
            view!!.findViewById<TextView>(R.id.playerEndTime).show()
        }
    }

    private fun loadThumbnail() {
        // Load thumbnail
        Glide.with(requireContext())
                .load(mediaItem.imageUrl)
                .apply(RequestOptions().centerCrop())
                .into(view!!.findViewById<ImageView>(R.id.miniThumbnail))
    }

    /**
     * Called on every loadView without checking the fullscreenLayout tag, so a later thumbnail
     * callback with a new url will still replace this image.
     */
    private fun loadBlurBackground() {
        // Loading blurred background
        Glide.with(requireContext())
                .load(mediaItem.imageUrl)
                .apply(RequestOptions.bitmapTransform(
                        BlurTransformation(BLUR_RADIUS, BLUR_SAMPLING)
                ))
                .into(view!!.findViewById<ImageView>(R.id.fullscreenBackground))
    }

    companion object {
        private const val ARG_MEDIA_ITEM = "MEDIA_ITEM"

        private const val BLUR_RADIUS = 25
        private const val BLUR_SAMPLING = 3

        /**
         * The item is stored in the arguments under ARG_MEDIA_ITEM, where loadMediaItem reads it.
         * It therefore has to be Serializable.
         */
        fun newInstance(item: MediaItem) =
                FullscreenPlayerFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(ARG_MEDIA_ITEM, item)
                    }
                }
    }
}

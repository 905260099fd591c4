/*
 * Hosts the top-level TV screen: a row of tab labels (home, search, library, settings), one
 * child-fragment container per tab, a mini player and a wave animation. Giving a tab label focus
 * runs its show method, which fills or refreshes that tab's container, makes it the only visible
 * one and marks its label with a pill background. getActiveFragment works out the current child
 * from container visibility, and explore clicks, key presses, back presses and account changes are
 * forwarded through it. On controller connection, playback comes from a launch intent, from
 * restored session metadata, or from autoplay, and startAutoPlay fills the media controller queue
 * from an asynchronous stream load. Several mutable flags (first connection, autoplay, pending
 * subscriptions, low memory, last profile) connect the lifecycle callbacks to the tab switches.
 */
package com.jalsalin.tv.fragments

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.jalsalin.tv.BuildConfig
import com.jalsalin.tv.R
import com.jalsalin.tv.PROFILE_ID
import com.jalsalin.tv.gson
import com.jalsalin.tv.isAnonUser
import com.jalsalin.tv.activities.MainActivity
import com.jalsalin.tv.customui.ClickTextView
import com.jalsalin.tv.customui.CtaButton
import com.jalsalin.tv.fragments.home.HomeFragment
import com.jalsalin.tv.fragments.settings.SettingsFragment
import com.jalsalin.tv.fullscreenplayer.FullscreenOpener
import com.jalsalin.tv.interfaces.AccountChangedListener
import com.jalsalin.tv.interfaces.ExploreItemClickListener
import com.jalsalin.tv.interfaces.KeyEventListener
import com.jalsalin.tv.interfaces.OnBackPressedListener
import com.jalsalin.tv.interfaces.RowUpdateNotifier
import com.jalsalin.tv.media.AudioProgress
import com.jalsalin.tv.media.ControllerConnectedListener
import com.jalsalin.tv.media.MediaPlaybackService
import com.jalsalin.tv.media.MediaPreparer
import com.jalsalin.tv.metadata.ContentType
import com.jalsalin.tv.metadata.MetadataUpdateListener
import com.jalsalin.tv.models.AutoPlayItem
import com.jalsalin.tv.models.ExploreItem
import com.jalsalin.tv.models.MediaItem
import com.jalsalin.tv.mylibrary.MyLibraryFragment
import com.jalsalin.tv.reporting.JalsaLinReporter
import com.jalsalin.tv.search.SearchFragment
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.Helpers
import com.jalsalin.tv.utils.IHeartPrefs
import com.jalsalin.tv.utils.ToastMessenger
import com.jalsalin.tv.utils.fadeIn
import com.jalsalin.tv.utils.fadeOut
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.hide
import com.jalsalin.tv.utils.isNotVisible
import com.jalsalin.tv.utils.isVisible
import com.jalsalin.tv.utils.show

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class MainFragment : IHeartPlayerFragment(),
    ControllerConnectedListener,
    MetadataUpdateListener,
    AccountChangedListener,
    FullscreenOpener,
    OnBackPressedListener,
    KeyEventListener,
    ExploreItemClickListener {

    /**
     * Cleared at the end of every onControllerConnected that does not return early, so the closing
     * autoplay check there runs only on the first connection.
     */
    private var isFirstConnection: Boolean = true
    /**
     * Set by trimMemory, and nothing in this class sets it back to false. Once set, every rebuild
     * of home in showHome also removes the search fragment.
     */
    private var isLowMemory = false
    /**
     * One-shot request from launchSubscriptionPage, read by showSettings and cleared at the end of
     * showSettings.
     */
    private var launchSubscriptions = false
    /**
     * Holds the stream-load subscriptions made by startAutoPlay so onDestroyView can clear them
     * together.
     */
    private val streamsDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Latest value passed to onAudioProgressUpdate.
     */
    private var audioProgress: AudioProgress? = null
    /**
     * Recomputed in every onResume as "player not showing". autoPlayIfEnabled sets it to false, so
     * autoplay fires at most once per resume.
     */
    private var shouldStartAutoPlay = true
    /**
     * PROFILE_ID seen the last time showHome finished. If it differs from the current value,
     * showHome builds a new HomeFragment.
     */
    private var lastProfileId: String? = null
    /**
     * On any focus change this hides the home, search and settings underlines and swaps the
     * focused background on or off. fillAfter keeps the view at its scaled size after the scale
     * animation ends, rather than snapping back.
     */
    private val miniPlayerFocusListener = View.OnFocusChangeListener { view, hasFocus ->
        getView()!!.findViewById<View>(R.id.homeUnderline).hide()
        getView()!!.findViewById<View>(R.id.searchUnderline).hide()
        getView()!!.findViewById<View>(R.id.settingsUnderline).hide()
        view.setBackgroundResource(if (hasFocus) R.drawable.recommendation_cell_background_focused else 0)
        val anim = AnimationUtils.loadAnimation(
            requireContext(), if (hasFocus) R.anim.miniplayer_scale_in
            else R.anim.miniplayer_scale_out
        )
        anim.fillAfter = true
        view.startAnimation(anim)
    }

    companion object {

        /**
         * Bundle key for the "controller already connected" flag.
         */
        private const val ARG_CONTROLLER_CONNECTED = "controller_connected"

        /**
         * The flag is read in onViewCreated only when there is no saved state, so a recreated
         * fragment does not replay the connection from its arguments.
         */
        fun newInstance(connected: Boolean): MainFragment {
            val fragment = MainFragment()
            val arguments = Bundle().apply {
                putBoolean(ARG_CONTROLLER_CONNECTED, connected)
            }
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * showHome may only have committed a transaction that adds a HomeFragment. Running the pending
     * transactions first makes sure getActiveFragment finds that new fragment before the click is
     * forwarded to it.
     */
    override fun onExploreItemClicked(item: ExploreItem) {
        showHome()
        childFragmentManager.executePendingTransactions()
        getActiveFragment()
            ?.let { it as? ExploreItemClickListener }
            ?.onExploreItemClicked(item)
    }

    /**
     * The containers are checked in a fixed order and the first visible one wins. Id 0 is used
     * when none of them is visible.
     */
    private fun getActiveFragment(): Fragment? {
        val fragmentId = when {
            getView()!!.findViewById<FrameLayout>(R.id.homeContainer).isVisible() -> R.id.homeContainer
            getView()!!.findViewById<FrameLayout>(R.id.searchContainer).isVisible() -> R.id.searchContainer
            getView()!!.findViewById<FrameLayout>(R.id.libraryContainer).isVisible() -> R.id.libraryContainer
            getView()!!.findViewById<FrameLayout>(R.id.settingsContainer).isVisible() -> R.id.settingsContainer
            else -> 0
        }
        return childFragmentManager.findFragmentById(fragmentId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Left of home and right of settings both lead to the mini player, and the mini player
        // leads back to both, so D-pad focus wraps around the top bar.
        getView()!!.findViewById<ClickTextView>(R.id.homeTextView).nextFocusLeftId = R.id.miniplayerContainer
        getView()!!.findViewById<ClickTextView>(R.id.settingsTextView).nextFocusRightId =
            R.id.miniplayerContainer
        getView()!!.findViewById<View>(R.id.miniplayerContainer).nextFocusRightId = R.id.homeTextView
        getView()!!.findViewById<View>(R.id.miniplayerContainer).nextFocusLeftId =
            R.id.settingsTextView

        // Marking both text views as selected lets a marquee ellipsize, if the layout sets one,
        // scroll without the view having focus.
        getView()!!.findViewById<View>(R.id.miniplayerContainer)
            .findViewById<TextView>(R.id.trackNameText)
            .isSelected = true
        getView()!!.findViewById<View>(R.id.miniplayerContainer)
            .findViewById<TextView>(R.id.trackDetailsText)
            .isSelected = true
        getView()!!.findViewById<View>(R.id.miniplayerContainer)
            .setOnFocusChangeListener(miniPlayerFocusListener)
        getView()!!.findViewById<View>(R.id.miniplayerContainer)
            .setOnClickListener {
                openFullscreenPlayer(requireActivity(), FullscreenOpener.IMMEDIATE)
            }
        // The menu icon is removed only in the androidTV build flavor.
        if (BuildConfig.FLAVOR == "androidTV") {
            getView()!!.findViewById<ImageButton>(R.id.menuIcon).gone()
        }
        // Anonymous users get no library tab.
        getView()!!.findViewById<LinearLayout>(R.id.libraryParent).let {
            if (isAnonUser()) it.gone() else it.show()
        }
        // When a label gains focus, its tab action runs. When it loses focus, its parent loses the
        // pill background set by the show methods and the parent's second child is shown again.
        val attachFocusAction = { view: View, action: () -> Unit ->
            view.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    action()
                } else {
                    (v.parent as ViewGroup).apply {
                        setBackgroundResource(0)
                        getChildAt(1).show()
                    }
                }
            }
        }

        attachFocusAction(getView()!!.findViewById<ClickTextView>(R.id.homeTextView), ::showHome)
        attachFocusAction(
            getView()!!.findViewById<ClickTextView>(R.id.searchTextView),
            ::showSearch
        )
        attachFocusAction(
            getView()!!.findViewById<ClickTextView>(R.id.libraryTextView),
            ::showLibrary
        )
        attachFocusAction(
            getView()!!.findViewById<ClickTextView>(R.id.settingsTextView),
            ::showSettings
        )
        // Taking focus normally fires the focus listener, which calls showHome. If the focus
        // request fails, showHome is called directly so a tab is still displayed.
        if (!getView()!!.findViewById<ClickTextView>(R.id.homeTextView).requestFocus()) {
            showHome()
        }
        // This covers the case where the controller connected before this fragment existed, so the
        // callback would otherwise never reach it.
        if (savedInstanceState == null && arguments?.getBoolean(ARG_CONTROLLER_CONNECTED) == true) {
            onControllerConnected()
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume() called")
        // If the player layout is visible, something is already loaded, so autoplay is held back
        // for this resume.
        shouldStartAutoPlay = !isPlayerShowing()

        resume()

        // MainActivity's companion flag is consumed once and then reset.
        if (MainActivity.showSubscriptionsOnResume) {
            launchSubscriptionPage()
            MainActivity.showSubscriptionsOnResume = false
        }
    }

    /**
     * Brings the shared UI back in line with the media session: layout, player visibility, wave
     * state, the home now-playing mark and the call-to-action button.
     */
    fun resume() {
        // The constraints are cloned from the wave_player layout and applied to the wave's parent,
        // which resets its child positions to those in that layout.
        ConstraintSet().apply {
            clone(activity, R.layout.wave_player)
        }.apply {
            applyTo(getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).parent as ConstraintLayout)
        }

        // No playback state means no session content yet, so the mini player is hidden. Otherwise
        // the wave runs only while the state is STATE_PLAYING.
        if (getMediaController()?.playbackState == null) {
            hidePlayer()
        } else {
            if (getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).isNotVisible()) {
                getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).show()
            }
            if (getMediaController()?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                if (!getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).isAnimating) {
                    getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation)
                        .resumeAnimation()
                }
            } else {
                if (getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).isAnimating) {
                    getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation)
                        .pauseAnimation()
                }
            }
        }

        updateNowPlayingItem(currentPlayingItem?.id)
        syncCtaButtonState()
        openFullscreenPlayer(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        // Cancels the pending fullscreen opening scheduled through FullscreenOpener while the
        // fragment is not in the foreground.
        cancelOpeningFullscreenPlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A stream load still in flight would call back into views that are gone.
        streamsDisposable.clear()
    }

    /**
     * Each key press first calls resetOpeningFullscreenPlayer and then forwards the key to the
     * active child. The result is always false, whatever the child did.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        resetOpeningFullscreenPlayer(requireActivity())
        getActiveFragment()
            ?.let { it as? KeyEventListener }
            ?.onKeyDown(keyCode, event)
        return false
    }

    /**
     * Returns true only when the active child implements OnBackPressedListener and itself handles
     * the press. Returns false when there is no active child.
     */
    override fun onBackPressed(): Boolean {
        getActiveFragment()?.let {
            return it is OnBackPressedListener && it.onBackPressed()
        }
        return false
    }

    /**
     * A play action carries the item under EXTRA_MEDIA_ITEM, and a view action from search carries
     * it under SearchManager.EXTRA_DATA_KEY. Either value is parsed as MediaItem JSON with Gson,
     * which throws on malformed JSON. Returns true only when an item was parsed and autoplay was
     * started for it.
     */
    fun handleIntent(intent: Intent?): Boolean {
        val json = when {
            intent?.action == Constants.IntentActions.ACTION_PLAY ->
                intent.getStringExtra(Constants.IntentExtras.EXTRA_MEDIA_ITEM)
            intent?.action == Intent.ACTION_VIEW -> intent.getStringExtra(
                SearchManager.EXTRA_DATA_KEY
            )
            else -> null
        }
        return json?.let { gson.fromJson<MediaItem>(it, MediaItem::class.java) }
            ?.also { mediaItem ->
                startAutoPlay(mediaItem, 0L, onPlaybackStarted = {
                    openFullscreenPlayer(requireActivity(), FullscreenOpener.TRANSITION_TIME)
                })
                // The action is cleared and written back to the activity so a later
                // onControllerConnected does not start the same item again.
                intent?.action = null
                activity?.intent = intent
                updateNowPlayingItem(mediaItem.id)
                syncCtaButtonState()
            } != null
    }

    /**
     * The connection is passed on to the home, search and settings children, but not to the
     * library child.
     */
    override fun onControllerConnected() {
        arrayOf(
            R.id.homeContainer,
            R.id.searchContainer,
            R.id.settingsContainer
        ).forEach { containerId ->
            childFragmentManager.findFragmentById(containerId)?.apply {
                if (this is ControllerConnectedListener) onControllerConnected()
            }
        }

        val controller = getMediaController()
        // When an intent is handled, the early return also skips the isFirstConnection reset
        // below.
        if (handleIntent(activity?.intent)) {
            return
        } else if (controller != null) {
            // Existing session metadata means something was loaded before. The mini player is
            // restored from that metadata, and the player only autoplays if playback is stopped
            // and autoplay is still pending.
            val metadata = controller.metadata
            if (metadata != null) {
                showPlayer()
                getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).show()
                onMetadataChanged(metadata)
                if (isPlaying()) {
                    showPlayer()
                    showAndPlayWaveAnimation()
                } else if (shouldStartAutoPlay) {
                    autoPlayIfEnabled()
                }
            }
        }

        // If autoPlayIfEnabled already ran above, shouldStartAutoPlay is now false and this does
        // not repeat it. The exception is when mostRecent was null, because that leaves the flag
        // set.
        if (!isPlaying() && isFirstConnection && shouldStartAutoPlay) {
            autoPlayIfEnabled()
        }

        isFirstConnection = false
    }

    /**
     * A null state is treated like any non-playing state: the wave is paused.
     */
    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        if (playbackState != null
            && playbackState.state == PlaybackStateCompat.STATE_PLAYING
        ) {
            showAndPlayWaveAnimation()
        } else {
            getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).pauseAnimation()
        }
    }

    /**
     * The `return` after `?:` exits the whole method, because apply is inline. With autoplay on
     * and no recent item, shouldStartAutoPlay therefore stays true.
     */
    private fun autoPlayIfEnabled() {
        IHeartPrefs().apply {
            if (autoPlay()) {
                autoPlayContent(mostRecent() ?: return)
            }
        }
        shouldStartAutoPlay = false
    }

    /**
     * No start time is passed, so playback resumes from IHeartPrefs().lastPlayedPosition.
     */
    fun autoPlayContent(autoPlayItem: AutoPlayItem) {
        startAutoPlay(autoPlayItem.toMediaItem(), autoPlayItem = autoPlayItem)
    }

    /**
     * The search and home fragments are removed unless one of them is the visible tab.
     * commitAllowingStateLoss lets this run even after the state has been saved.
     */
    fun trimMemory(level: Int) {
        Timber.d("trimMemory() called with: level = [$level]")
        isLowMemory = true
        val transaction = childFragmentManager.beginTransaction()
        intArrayOf(R.id.searchContainer, R.id.homeContainer).forEach { containerId ->
            childFragmentManager.findFragmentById(containerId)
                ?.takeUnless { getActiveFragment() == it }
                ?.let {
                    transaction.remove(it)
                }
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Only shows or resumes the wave when needed, so an animation that is already running is not
     * restarted.
     */
    private fun showAndPlayWaveAnimation() {
        if (getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).isNotVisible()) {
            getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).show()
        }
        if (!getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).isAnimating) {
            getView()!!.findViewById<LottieAnimationView>(R.id.waveAnimation).resumeAnimation()
        }
    }

    /**
     * False unless the visible child is a SettingsFragment that reports it is on the account page.
     */
    fun isOnAccountPage(): Boolean {
        return getActiveFragment()
            ?.let { it as? SettingsFragment }
            ?.isOnAccountPage()
            ?: false
    }

    /**
     * After the active child is told, search and home are removed whether or not they are visible.
     * The next showHome or showSearch then builds them fresh for the new account.
     */
    override fun onAccountChanged() {
        hidePlayer()
        getActiveFragment()
            ?.let { it as? AccountChangedListener }
            ?.onAccountChanged()
        val transaction = childFragmentManager.beginTransaction()
        intArrayOf(R.id.searchContainer, R.id.homeContainer).forEach { containerId ->
            childFragmentManager.findFragmentById(containerId)
                    ?.also {
                        transaction.remove(it)
                    }
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * The call-to-action button drops to LISTENING before playback begins. syncCtaButtonState
     * later raises it to PLAYING once the matching item plays.
     */
    override fun play(item: MediaItem, callback: (success: Boolean) -> Unit) {
        setCTAInactive()
        super.play(item, callback)
    }

    override fun pausePlayback() {
        setCTAInactive()
        super.pausePlayback()
    }

    /**
     * Unlike play and pause, this resets the button after the superclass has stopped playback.
     */
    override fun stopPlayback() {
        super.stopPlayback()
        setCTAInactive()
    }

    /**
     * For LIVE and PODCAST the details line shows the track title. onTrackDetailsChanged covers
     * every other type, so each type writes the details line from only one source.
     */
    override fun onTrackTitleChanged(trackTitle: String?, contentType: ContentType) {
        if (contentType == ContentType.LIVE || contentType == ContentType.PODCAST) {
            getView()!!.findViewById<TextView>(R.id.trackDetailsText).text = trackTitle
        }
    }

    override fun onTrackNameChanged(trackName: String?, contentType: ContentType) {
        getView()!!.findViewById<TextView>(R.id.trackNameText).text = trackName
    }

    override fun onTrackDetailsChanged(trackDetails: String?, contentType: ContentType) {
        if (contentType != ContentType.LIVE && contentType != ContentType.PODCAST) {
            getView()!!.findViewById<TextView>(R.id.trackDetailsText).text = trackDetails
        }
    }

    /**
     * Live content with no id is skipped and the current thumbnail stays.
     */
    override fun onTrackThumbnailChanged(url: String?, contentType: ContentType, id: String?) {
        Timber.d("onTrackThumbnailChanged() called with: url = [$url], contentType = [$contentType], id = [$id]")
        if (contentType == ContentType.LIVE && id == null) {
            Timber.d("onTrackThumbnailChanged() called with null id.")
            return
        }
        Helpers.loadContentImage(
            url,
            contentType.value,
            id,
            getView()!!.findViewById<ImageView>(R.id.miniThumbnail),
            requireContext()
        )
    }

    override fun onAudioProgressUpdate(progress: AudioProgress) {
        audioProgress = progress
    }

    /**
     * The player layout is shown at once, which is what isPlayerShowing checks. The mini player
     * becomes visible and focusable only when its fade-in finishes.
     */
    override fun showPlayer() {
        Timber.d("showPlayer() called")
        getView()!!
            .findViewById<View>(R.id.miniplayerContainer)
            .fadeIn {
                getView()!!.findViewById<View>(R.id.miniplayerContainer).isFocusable = true
                it.visibility = View.VISIBLE
            }
        getView()!!.findViewById<View>(R.id.playerLayout).show()
    }

    /**
     * Making the mini player unfocusable after the fade-out keeps D-pad focus from landing on a
     * view that is gone.
     */
    override fun hidePlayer() {
        Timber.d("hidePlayer() called")
        getView()!!.findViewById<View>(R.id.playerLayout).hide()
        getView()!!.findViewById<View>(R.id.miniplayerContainer)
            .fadeOut {
                getView()!!.findViewById<View>(R.id.miniplayerContainer).isFocusable = false
                it.visibility = View.GONE
            }
    }

    override fun isPlayerShowing(): Boolean {
        return getView()!!.findViewById<View>(R.id.playerLayout).isVisible()
    }

    /**
     * This screen is never the fullscreen player.
     */
    override fun isOnFullscreenPlayer(): Boolean {
        return false
    }

    /**
     * Focusing the settings label runs showSettings through its focus listener, and showSettings
     * reads the flag set here.
     */
    fun launchSubscriptionPage() {
        launchSubscriptions = true
        getView()!!.findViewById<ClickTextView>(R.id.settingsTextView).requestFocus()
    }

    /**
     * An existing SettingsFragment only gets the subscription request. An empty container gets a
     * new fragment built with the flag. Any other fragment in the container is left as it is.
     */
    private fun showSettings() {
        val settingsFragment = childFragmentManager.findFragmentById(R.id.settingsContainer)
        if (settingsFragment is SettingsFragment) {
            if (launchSubscriptions) {
                settingsFragment.showSubscriptionPage()
            }
        } else if (settingsFragment == null) {
            val newSettingsFragment = SettingsFragment.newInstance(launchSubscriptions)
            childFragmentManager.beginTransaction()
                .add(
                    R.id.settingsContainer, newSettingsFragment,
                    newSettingsFragment.tag
                )
                .commitAllowingStateLoss()
        }
        getView()!!.findViewById<View>(R.id.settingsUnderline).gone()
        getView()!!.findViewById<LinearLayout>(R.id.settingsParent)
            .setBackgroundResource(R.drawable.red_focus_pill)
        getView()!!.findViewById<View>(R.id.homeUnderline).hide()
        getView()!!.findViewById<View>(R.id.searchUnderline).hide()
        getView()!!.findViewById<View>(R.id.libraryUnderline).hide()
        getView()!!.findViewById<FrameLayout>(R.id.libraryContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.homeContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.searchContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.settingsContainer).show()
        launchSubscriptions = false
    }

    /**
     * Search is added on first use and asked to refresh its rows afterwards. The settings fragment
     * is removed so the next visit to settings builds a new one.
     */
    private fun showSearch() {
        childFragmentManager.findFragmentById(R.id.searchContainer).let {
            if (it == null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.searchContainer, SearchFragment())
                    .commit()
            } else {
                (it as? RowUpdateNotifier)?.updateContentRows()
            }
        }
        childFragmentManager.findFragmentById(R.id.settingsContainer)
            ?.also { settingsFragment ->
                childFragmentManager.beginTransaction()
                    .remove(settingsFragment)
                    .commit()
            }
        getView()!!.findViewById<View>(R.id.searchUnderline).gone()
        getView()!!.findViewById<LinearLayout>(R.id.searchParent)
            .setBackgroundResource(R.drawable.red_focus_pill)
        getView()!!.findViewById<View>(R.id.homeUnderline).hide()
        getView()!!.findViewById<View>(R.id.settingsUnderline).hide()
        getView()!!.findViewById<View>(R.id.libraryUnderline).hide()
        getView()!!.findViewById<FrameLayout>(R.id.libraryContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.homeContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.settingsContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.searchContainer).show()
    }

    /**
     * Works like showSearch but for the library container, including the removal of the settings
     * fragment.
     */
    private fun showLibrary() {
        childFragmentManager.findFragmentById(R.id.libraryContainer).let {
            if (it == null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.libraryContainer, MyLibraryFragment())
                    .commit()
            } else {
                (it as? RowUpdateNotifier)?.updateContentRows()
            }
        }
        childFragmentManager.findFragmentById(R.id.settingsContainer)
            ?.also { settingsFragment ->
                childFragmentManager.beginTransaction()
                    .remove(settingsFragment)
                    .commit()
            }
        getView()!!.findViewById<View>(R.id.libraryUnderline).gone()
        getView()!!.findViewById<LinearLayout>(R.id.libraryParent)
            .setBackgroundResource(R.drawable.red_focus_pill)
        getView()!!.findViewById<View>(R.id.searchUnderline).hide()
        getView()!!.findViewById<View>(R.id.homeUnderline).hide()
        getView()!!.findViewById<View>(R.id.settingsUnderline).hide()
        getView()!!.findViewById<FrameLayout>(R.id.homeContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.settingsContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.searchContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.libraryContainer).show()
    }

    /**
     * Example: if lastProfileId is "A" and PROFILE_ID is now "B", home is replaced even though one
     * exists. When the profile matches, the existing HomeFragment only refreshes its rows.
     */
    fun showHome() {
        val homeFragment = childFragmentManager.findFragmentById(R.id.homeContainer)
        if (homeFragment == null || PROFILE_ID != lastProfileId) {
            try {
                // The one transaction also drops settings, and drops search when memory is low, so
                // the replace does not leave those fragments held.
                val transaction = childFragmentManager.beginTransaction().apply {
                    childFragmentManager.findFragmentById(R.id.settingsContainer)
                        ?.also { settingsFragment ->
                            remove(settingsFragment)
                        }
                    if (isLowMemory) {
                        childFragmentManager.findFragmentById(R.id.searchContainer)
                            ?.also { searchFragment ->
                                remove(searchFragment)
                            }
                    }
                }.apply {
                    replace(R.id.homeContainer, HomeFragment())
                }
                // commit throws IllegalStateException once the state has been saved. That
                // exception is caught and printed, and the tab views below are still switched.
                transaction.commit()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else if (homeFragment is HomeFragment) {
            homeFragment.updateContentRows()
        }
        getView()!!.findViewById<View>(R.id.homeUnderline).gone()
        getView()!!.findViewById<LinearLayout>(R.id.homeParent)
            .setBackgroundResource(R.drawable.red_focus_pill)
        syncCtaButtonState()
        getView()!!.findViewById<View>(R.id.searchUnderline).hide()
        getView()!!.findViewById<View>(R.id.settingsUnderline).hide()
        getView()!!.findViewById<View>(R.id.libraryUnderline).hide()
        getView()!!.findViewById<FrameLayout>(R.id.libraryContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.homeContainer).show()
        getView()!!.findViewById<FrameLayout>(R.id.settingsContainer).gone()
        getView()!!.findViewById<FrameLayout>(R.id.searchContainer).gone()
        // Recorded last, so a failed rebuild still counts as showing this profile.
        lastProfileId = PROFILE_ID
    }

    /**
     * Only the home tab gets the now-playing id.
     */
    private fun updateNowPlayingItem(id: String?) {
        (childFragmentManager.findFragmentById(R.id.homeContainer) as? HomeFragment)
            ?.updateNowPlayingItem(id)
    }

    /**
     * The button is looked up in the activity and must carry a MediaItem tag, otherwise nothing
     * happens. Example: with the tag id "x", the button shows PLAYING only when the item id is "x"
     * and isPlaying() is true, and LISTENING otherwise. With nothing playing, PLAYING is demoted
     * to LISTENING. The state is only written when it changes.
     */
    fun syncCtaButtonState(item: MediaItem? = null) {
        val button = activity?.findViewById<CtaButton>(R.id.ctaButton) ?: return
        val buttonItem = button.tag as? MediaItem ?: return
        val nowPlaying = item ?: currentPlayingItem ?: run {
            if (button.state == CtaButton.State.PLAYING) button.state =
                CtaButton.State.LISTENING
            return
        }
        val state =
            if (nowPlaying.id == buttonItem.id && isPlaying())
                CtaButton.State.PLAYING else CtaButton.State.LISTENING
        if (state != button.state) button.state = state
    }

    /**
     * The default startTime resumes from the saved position. A value of 0 or less means no seek.
     */
    private fun startAutoPlay(
        mediaItem: MediaItem,
        startTime: Long = IHeartPrefs().lastPlayedPosition,
        autoPlayItem: AutoPlayItem? = null,
        onPlaybackStarted: () -> Unit = {}
    ) {
        Timber.d("startAutoPlay")
        MediaPlaybackService.service?.clearQueue()
        // The controller is captured now, so the queue below is edited on the controller that
        // existed when the load began.
        val mediaController = getMediaController()
        if (mediaItem.type == ContentType.LIVE) {
            JalsaLinReporter.reportLiveRadioListen(mediaItem)
        }
        // Streams load on the io scheduler and are delivered on the main thread. doOnError logs a
        // failure before the subscriber's error branch logs it again.
        streamsDisposable.add(
            MediaPreparer.loadStreams(mediaItem, startTime.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { Timber.e(it, "Error getting stream URL") }
                .subscribe({ response ->
                    mediaController?.queue?.forEach {
                        mediaController.removeQueueItem(it.description)
                    }
                    // A response counts as playable only when its first metadata has a non-empty
                    // media URI. All other responses go to the stop-and-toast branch.
                    if (response.metadatas.isNotEmpty()
                        && response.metadatas[0].getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
                            .orEmpty().isNotEmpty()
                    ) {
                        val audioStream = mediaItem.audioStream ?: ""
                        if (mediaItem.type == ContentType.PODCAST && audioStream.isNotEmpty()) {
                            // Start the queue at the last episode matching the requested stream
                            var start = 0
                            // Example: stream values [a, b, a] with audioStream a give start 2, so
                            // only the third track is queued. With no match, start stays 0 and
                            // every track is queued.
                            response.metadatas.forEachIndexed { i, track ->
                                if (track.getString(Constants.MediaKeys.STREAM) == audioStream) {
                                    start = i
                                }
                            }
                            Timber.d(
                                "contentType = ${mediaItem.contentType}, stream = "
                                        + "$audioStream, start = $start"
                            )
                            response.metadatas.subList(start, response.metadatas.size)
                                .forEach {
                                    mediaController?.addQueueItem(it.description)
                                }
                        } else {
                            // An autoplay item is queued first, as metadata that uses the album
                            // art of the first response track, and the response tracks follow it.
                            autoPlayItem?.also {
                                it.toMetadata(response.metadatas.first()
                                    .getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                                    .also {
                                        mediaController?.addQueueItem(it.description)
                                    }
                            }
                            response.metadatas.forEach {
                                mediaController?.addQueueItem(it.description)
                            }
                        }
                        showPlayer()
                        startPlayback()
                        // The seek happens after startPlayback, and only for positive times.
                        if (startTime > 0) {
                            seekTo(startTime)
                        }
                        updateNowPlayingItem(mediaItem.id)
                        syncCtaButtonState()
                        // Runs only after a successful start, so handleIntent opens fullscreen
                        // only when playback actually began.
                        onPlaybackStarted()
                    } else {
                        Timber.e("Response metadatas are null or empty")
                        stopPlayback()
                        ToastMessenger.STREAMING.showMessage()
                        hidePlayer()
                    }
                }, { streamError ->
                    Timber.e(streamError, "Error loading stream URL")
                    ToastMessenger.STREAMING.showMessage()
                    hidePlayer()
                })
        )
    }

    /**
     * Unlike syncCtaButtonState, this finds the button in this fragment's view and always sets
     * LISTENING.
     */
    private fun setCTAInactive() {
        val button = getView()!!.findViewById<CtaButton>(R.id.ctaButton)
        button.state = CtaButton.State.LISTENING
    }
}

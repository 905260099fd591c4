/*
 * Shows a single Leanback row of podcast episodes and forwards clicks and selections to the parent
 * fragment when it implements PodcastDetailView. showPodcasts rebuilds the row and opens it at the
 * episode the activity reports as playing. setCurrentPlayingPodcast and the media play/pause key
 * change the shared presenter's playing episode, then rebind the row so the icons update. While
 * the view exists, AudioProgress events from the event bus are moved to the main thread and handed
 * to the presenter, which draws them on the playing card.
 */
package com.jalsalin.tv.fragments.podcasts

import android.os.Bundle
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import android.view.KeyEvent
import android.view.View
import com.jalsalin.tv.interfaces.KeyEventListener
import com.jalsalin.tv.media.AudioProgress
import com.jalsalin.tv.models.PodcastEpisode
import com.jalsalin.tv.playback.IHeartPlayer
import com.jalsalin.tv.presenters.interfaces.PodcastDetailView
import com.jalsalin.tv.presenters.interfaces.PodcastListView
import com.jalsalin.tv.ui.card.InitialPositionRowPresenter
import com.jalsalin.tv.utils.RxEventBus
import com.jalsalin.tv.utils.dpToPx
import com.jalsalin.tv.utils.notifyDataSetChanged
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class PodcastListFragment : RowsSupportFragment(), KeyEventListener, PodcastListView {

    /**
     * Copy of the last list given to showPodcasts, replaced as a whole on each call.
     */
    private val podcasts = mutableListOf<PodcastEpisode>()

    /**
     * One presenter shared by every rebuilt row, so its playing state survives repeated
     * showPodcasts calls.
     */
    private val podcastPresenter = PodcastItemPresenter()

    private val disposables = CompositeDisposable()

    /**
     * Set only by setCurrentPlayingPodcast with a non-null episode; onKeyDown checks isInitialized
     * before reading it.
     */
    private lateinit var lastPlayedPodcast: PodcastEpisode

    /**
     * Unchecked cast on each access: throws ClassCastException if the host activity does not
     * implement IHeartPlayer.
     */
    private val iHeartPlayer: IHeartPlayer
        get() = activity as IHeartPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both listeners ignore items that are not episodes and do nothing when the parent
        // fragment is not a PodcastDetailView.
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            if (item is PodcastEpisode) {
                (parentFragment as? PodcastDetailView)?.onPodcastClick(item)
            }
        }

        onItemViewSelectedListener = OnItemViewSelectedListener { _, item, _, _ ->
            if (item is PodcastEpisode) {
                (parentFragment as? PodcastDetailView)?.onPodcastSelected(item)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops progress updates from the event bus once the fragment's view is destroyed.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //increase the left padding of the grid
        requireActivity().dpToPx(18f).let {
            // Adds 18dp, converted to pixels, to the existing left padding and keeps the other
            // sides unchanged.
            verticalGridView.setPadding(
                    verticalGridView.paddingLeft + it,
                    verticalGridView.paddingTop,
                    verticalGridView.paddingRight,
                    verticalGridView.paddingBottom
            )
        }

        // Kept in disposables so onDestroyView can stop it; events are observed on the main thread
        // because the presenter then changes views.
        disposables.add(RxEventBus.getInstance()
                .events
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it is AudioProgress) {
                        podcastPresenter.updateProgress(it)
                    }
                })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // Toggle: with nothing playing, restore the last played episode if there is one,
                // otherwise clear it; rebinding then redraws the play/pause icons.
                if (podcastPresenter.playingPodcast == null && ::lastPlayedPodcast.isInitialized) {
                    podcastPresenter.playingPodcast = lastPlayedPodcast
                } else {
                    podcastPresenter.playingPodcast = null
                }
                adapter.notifyDataSetChanged()
            }
        }
        // Returns false for every key, including play/pause, so the event is reported as not
        // consumed.
        return false
    }

    /**
     * A null podcast clears the playing episode but keeps lastPlayedPodcast, so the play/pause key
     * can restore it later.
     */
    override fun setCurrentPlayingPodcast(podcast: PodcastEpisode?) {
        podcast?.let {
            this.lastPlayedPodcast = podcast
        }
        podcastPresenter.playingPodcast = podcast
        adapter.notifyDataSetChanged()
    }

    override fun showPodcasts(podcasts: List<PodcastEpisode>) {
        // Computed from the incoming list before it is stored; for example, if the playing item's
        // episode id matches the third episode, the row opens at index 2.
        val currentIndex = getInitialPosition(podcasts)
        this.podcasts.clear()
        this.podcasts.addAll(podcasts)

        val listRowAdapter = ArrayObjectAdapter(podcastPresenter)
        listRowAdapter.addAll(0, podcasts)
        // Header with id 1 and no name.
        val headerItem = HeaderItem(1L, null)
        val listRow = ListRow(headerItem, listRowAdapter)
        val rowsAdapter = ArrayObjectAdapter(InitialPositionRowPresenter(currentIndex))
        rowsAdapter.add(listRow)
        // Setting a new adapter replaces the whole row, so every card is bound again with the
        // presenter's current playing state.
        adapter = rowsAdapter
    }

    //index of the currently playing episode in the list, or 0 if none matches
    private fun getInitialPosition(podcasts: List<PodcastEpisode>): Int {
        val item = iHeartPlayer.currentPlayingItem
        item?.let {
            podcasts.forEachIndexed { index, podcastEpisode ->
                if (podcastEpisode.data.id.toString() == item.podcastEpisodeId) {
                    return index

                }
            }
        }
        return 0
    }
}

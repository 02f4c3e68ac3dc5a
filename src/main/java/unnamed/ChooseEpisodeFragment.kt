/*
 * Shows an anime's episodes in a grid, scrolled to the episode whose id AnimeDatabase returns for
 * that anime. A tap on an episode is passed on by index to the hosting context when that context
 * implements EpisodeSelectionListener. While attached, the fragment listens on the default
 * EventBus and redraws the list when the current episode changes.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.bus.BusEvent

class ChooseEpisodeFragment : BaseFragment() {

    private lateinit var anime: Anime

    /**
     * This stays null when the host context does not implement EpisodeSelectionListener, and in
     * that case episode taps are ignored.
     */
    private var listener: EpisodeSelectionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The anime must be supplied through newInstance, because without arguments the !! throws.
        anime = arguments!!.getParcelable("anime")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val list = requireView().findViewById<RecyclerView>(R.id.episodesView)

        val context = this.context!!

        val adapter = EpisodeAdapter(context, anime.id, anime.episodes) { index: Int ->

            listener?.onEpisodeSelected(index)
        }

        list.adapter = adapter

        val lm = GridLayoutManager(context, resources.getInteger(R.integer.number_column_episode_player))
        list.layoutManager = lm

        // Drop the decoration added by an earlier view creation before adding a new one
        if (list.itemDecorationCount > 0) {

            list.removeItemDecorationAt(0)
        }


        // This is the same column count as the layout manager uses, so the spacing decoration
        // lines up with the grid.
        val columnNumber = resources.getInteger(R.integer.number_column_episode_player)

        val spaceSize = resources.getDimensionPixelOffset(R.dimen.item_episode_space_player)

        list.addItemDecoration(GridSpacingDecoration(columnNumber, spaceSize))

        list.setHasFixedSize(false)

        val currentEpisodePosition = findCurrentEpisodeIndex()

        list.scrollToPosition(currentEpisodePosition)
    }

    /**
     * Returns the position of the first episode whose id equals the id getLastEpisode returns, or
     * 0 when none matches. With episode ids a, b, c and a returned id of b, the result is 1.
     */
    private fun findCurrentEpisodeIndex(): Int {
        val db = AnimeDatabase.getInstance(context!!)

        val lastEpisode = db.getLastEpisode(anime.id)

        for ((index, episode) in anime.episodes.withIndex()) {

            if (episode.id == lastEpisode) {

                return index
            }
        }

        return 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The fragment is registered on attach and unregistered on detach, so it receives events
        // only between those two calls.
        EventBus.getDefault().register(this)

        if (context is EpisodeSelectionListener) {

            listener = context
        }
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)

        super.onDetach()
    }

    @Subscribe
    fun onEvent(event: BusEvent) {

        when (event) {

            BusEvent.CHANGED_CURRENT_EPISODE -> {
                // requireView throws when no view exists, so this branch depends on the event
                // arriving while the view is created.
                val list = requireView().findViewById<RecyclerView>(R.id.episodesView)

                // Assumes the adapter set in onViewCreated implements Refreshable. Any other
                // adapter fails this cast.
                val adapter = list.adapter as Refreshable

                adapter.refresh()
            }
            else -> {}
        }
    }

    interface EpisodeSelectionListener {

        fun onEpisodeSelected(index: Int)
    }

    override fun getLayoutResId(): Int {

        return R.layout.fragment_choose_episode
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {

        fun newInstance(anime: Anime): Fragment {
            val fragment = ChooseEpisodeFragment()

            val arguments = Bundle()

            arguments.putParcelable("anime", anime)

            fragment.arguments = arguments

            return fragment
        }
    }

}

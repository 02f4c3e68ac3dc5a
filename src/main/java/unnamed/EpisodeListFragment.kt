/*
 * Narrows the paged anime list to one category passed as a Parcelable argument. newInstance is the
 * way to supply it, since onCreate reads it with !! and throws without it.
 */
package unnamed

import io.reactivex.Observable
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.gson.JsonElement

class EpisodeListFragment : AnimeListFragment2() {
    private lateinit var category: Category

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so category is initialized before the parent's onCreate runs.
        category = arguments!!.getParcelable("category")!!
        super.onCreate(savedInstanceState)
    }

    /**
     * Same page size of 20 and offset as the parent, narrowed to this category's id.
     */
    override fun createObservable(): Observable<JsonElement> {
        return VuigheApiHolder.getOrCreateApi().getFilmsByGenreObservable(
            20,
            offset(),
            category.id
        )
    }

    // Each category keeps its own cached list.
    override fun getLogTag(): String {
        return super.getLogTag() + category.id
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(category: Category): Fragment {

            val fragment = EpisodeListFragment()
            val args = Bundle()
            // The key must match the one read in onCreate.
            args.putParcelable("category", category)

            fragment.arguments = args
            return fragment
        }
    }
}

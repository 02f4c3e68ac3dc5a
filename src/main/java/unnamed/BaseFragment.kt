/*
 * Fragment base that inflates the layout a subclass names and keeps each findViewById result in a
 * map created on first lookup. The map is emptied in onDestroyView, so views from a destroyed
 * hierarchy are not returned after the view is recreated.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    private var cachedViews: HashMap<Int, View?>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    @Suppress("UNCHECKED_CAST")
    open fun<T: View> findCachedView(@IdRes id: Int): T? {
        val cache = cachedViews ?: hashMapOf<Int, View?>().also { cachedViews = it }
        val set = cache.get(id)
        // A stored null is not a hit, so an id that was missing is searched again on the next
        // call.
        if (set != null)
            return set as T

        // Before onCreateView or after destruction, returns null without caching anything.
        val v = view ?: return null
        val found = v.findViewById<T>(id)
        cache[id] = found
        return found
    }

    open fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}

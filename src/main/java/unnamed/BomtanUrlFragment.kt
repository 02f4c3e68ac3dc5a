/*
 * Shows a bomtantv list starting at a url passed in the fragment arguments; that url also keys its
 * Hawk entry and its log tag.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment

class BomtanUrlFragment: BomtanListFragment() {
    private lateinit var baseUrl: String

    companion object Factory {
        /**
         * Create instances through here: onCreate needs "base_url" in the arguments.
         */
        fun newInstance(baseUrl: String): Fragment {
            val args = Bundle()
            args.putString("base_url", baseUrl)

            val fragment = BomtanUrlFragment()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * baseUrl must be set before super.onCreate, because BomtanListFragment.onCreate calls
     * getFirstPageUrl(), which reads this lateinit field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        baseUrl = arguments!!.getString("base_url")

        super.onCreate(savedInstanceState)
    }

    override fun getLogTag(): String {
        // The suffix separates the log output of different url lists.
        return "${super.getLogTag()}$baseUrl"
    }

    override fun getFirstPageUrl(): String {
        return baseUrl
    }
}

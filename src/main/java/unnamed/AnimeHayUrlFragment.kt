/*
 * Shows an AnimeHay list whose first page is a url passed in through the fragment arguments.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment

class AnimeHayUrlFragment : AnimeHayListFragment() {
    private lateinit var baseUrl: String

    companion object Factory {
        /**
         * Build instances here: onCreate reads "base_url" from the arguments and fails if they are
         * missing.
         */
        fun newInstance(baseUrl: String): Fragment {
            val args = Bundle()
            args.putString("base_url", baseUrl)

            val fragment = AnimeHayUrlFragment()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * baseUrl must be set before super.onCreate, which calls getFirstPageUrl(); reading the
     * lateinit field earlier would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        baseUrl = arguments!!.getString("base_url")

        super.onCreate(savedInstanceState)
    }

    override fun getLogTag(): String {
        // Appending baseUrl keeps the log tags of different lists apart.
        return "${super.getLogTag()}$baseUrl"
    }

    override fun getFirstPageUrl(): String {
        return baseUrl
    }
}

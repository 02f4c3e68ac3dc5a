/*
 * Shows the content of one category. onCreate reads a Category from the launching intent, titles
 * the toolbar with it and places a fragment chosen by the category's source into the content
 * container. The start helper stores the category under the "category" key that onCreate reads
 * back, so both must use the same key. The category field must be set before setupTopBanner runs,
 * because the banner reads its title. Scroll offsets reported through ScrollCallback adjust the
 * app bar's elevation, and the menu's search entry opens SearchActivity.
 */
package xyz.bralenix.animetv.view

import android.animation.AnimatorInflater
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.activity_anime_by_category.*
import unnamed.dpToPx
import unnamed.AnimeHayUrlFragment
import unnamed.AnimeUrlFragment
import unnamed.BomtanUrlFragment
import unnamed.Category
import unnamed.EpisodeListFragment
import unnamed.ScrollCallback
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.model.AnimeSource

class AnimeByCategoryActivity : BaseActivity(), ScrollCallback {

  private val tag = javaClass.simpleName
  private lateinit var category: Category

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    category = intent.getParcelableExtra("category")

    // This runs after BaseActivity.onCreate has set the primary color, so white replaces that
    // color. Below API 23 the call does nothing.
    applyStatusBarColor(Color.WHITE)
    setContentView(R.layout.activity_anime_by_category)
    setupTopBanner()
    val fragment = createFragment(category)
    supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
  }

  private fun setupTopBanner() {
    toolbar.title = category.title

    // set support action bar to display home as up
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  /**
   * The fragment depends on the category's source. ANIMEHAY and BOMTANTV build their fragment from
   * the category id, and VUIGHE passes the whole category. Any other source falls back to
   * AnimeUrlFragment with the id.
   */
  private fun createFragment(category: Category): Fragment {
    return when {
      category.animeSource == AnimeSource.ANIMEHAY ->
        AnimeHayUrlFragment.newInstance(category.id)
      category.animeSource == AnimeSource.VUIGHE ->
        EpisodeListFragment.newInstance(category)
      category.animeSource == AnimeSource.BOMTANTV ->
        BomtanUrlFragment.newInstance(category.id)
      else -> AnimeUrlFragment.newInstance(category.id)
    }
  }

  /**
   * At offset 0 the app bar gets the unelevated state animator and 0 dp of elevation. Any other
   * offset clears the animator and sets 4 dp, which dpToPx converts to pixels. Below API 21
   * nothing changes.
   */
  override fun onScrolled(offset: Int) {
    if (Build.VERSION.SDK_INT >= 21) {
      appBarLayout.stateListAnimator = if (offset == 0)
        AnimatorInflater.loadStateListAnimator(applicationContext,
            R.animator.appbar_state_unelevated_animator)
      else
        null
      appBarLayout.elevation = dpToPx(if (offset == 0) 0f else 4f)
    }
  }

  private fun openSearch() {
    val intent = Intent(this, SearchActivity::class.java)
    startActivity(intent)
  }

  /**
   * Home acts as back. The super call still runs for every item, and its result is what gets
   * returned.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> onBackPressed()
      R.id.search -> openSearch()
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    val inflater = menuInflater
    inflater.inflate(R.menu.menu_search_anime_by_cat, menu)
    return super.onCreateOptionsMenu(menu)
  }

  companion object {
    fun start(context: Context, category: Category) {
      val intent = Intent(context, AnimeByCategoryActivity::class.java)
      intent.putExtra("category", category)
      context.startActivity(intent)
    }
  }
}

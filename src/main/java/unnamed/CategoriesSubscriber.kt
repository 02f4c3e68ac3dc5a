package unnamed

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jsoup.Jsoup
import xyz.bralenix.animetv.model.CategorySection

object CategoriesSubscriber : ObservableOnSubscribe<List<CategorySection>> {
    override fun subscribe(e: ObservableEmitter<List<CategorySection>>) {
        try {
            val body = ApiClient.getApi().getCall("http://animehay.tv/phim-moi-cap-nhap", "").execute().body()
            if (body != null) {
                val categories = ArrayList<CategorySection>()
                // Each nested section is paired by index with an a.non-routed name. If a section
                // has no matching name, the throw empties the whole result.
                val navElement = Jsoup.parse(body.string()).selectFirst("ul.nav > ul.ah-ulsm")
                val sections = navElement.select("ul.ah-ulsm > ul.ah-ulsm")
                val sectionNames = navElement.select("a.non-routed")
                sections.forEachIndexed { index, section ->
                    val randomColors = getColors()
                    val count = randomColors.size
                    // A header row comes before its own categories in the flat list.
                    categories.add(CategorySection(true, sectionNames[index].text()))
                    section.select("a").forEach {
                        val category = Category(
                            it.attr("href"),
                            it.text(),
                            randomColors[(0..count).random()]
                        )
                        categories.add(CategorySection(category))
                    }
                }
                e.onNext(categories)
            } else {
                e.onNext(emptyList())
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
            e.onNext(emptyList())
        }
        e.onComplete()
    }
}

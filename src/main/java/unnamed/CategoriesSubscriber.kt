package unnamed

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jsoup.Jsoup
import java.io.IOException
import xyz.bralenix.animetv.model.CategorySection

object CategoriesSubscriber : ObservableOnSubscribe<List<CategorySection>> {
    override fun subscribe(e: ObservableEmitter<List<CategorySection>>) {
        try {
            val body = ApiClient.getApi().getCall("http://animehay.tv/phim-moi-cap-nhap", "").execute().body()
            if (body != null) {
                val categories = ArrayList<CategorySection>()
                // Each nested section is paired by index with an a.non-routed name. If a section
                // has no matching name, the throw ends the load with an error.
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
                            randomColors[(0 until count).random()]
                        )
                        categories.add(CategorySection(category))
                    }
                }
                e.onNext(categories)
            } else {
                e.onError(IOException("no categories page"))
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
            // An error, not an empty list, so the shown and cached categories stay.
            e.onError(e2)
        }
        e.onComplete()
    }
}

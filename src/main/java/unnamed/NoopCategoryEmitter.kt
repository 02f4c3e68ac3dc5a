/*
 * Subscribes without emitting anything or completing, so category observers receive no sections.
 */
package unnamed

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import xyz.bralenix.animetv.model.CategorySection

internal class NoopCategoryEmitter    // do nothing
    : ObservableOnSubscribe<List<CategorySection>> {
    override fun subscribe(emitter: ObservableEmitter<List<CategorySection>>) {
    }
}

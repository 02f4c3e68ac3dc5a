/*
 * Stores each fetched config's keys through parseAndSave, on the main thread.
 */
package unnamed

import io.reactivex.functions.Consumer

object ConfigApplier : Consumer<String> {
    override fun accept(jsonConfig: String) {
        AppConfig.parseAndSave(jsonConfig)

        log("AppConfig", jsonConfig)
    }
}

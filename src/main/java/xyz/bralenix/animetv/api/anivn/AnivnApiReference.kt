/*
 * Lets Kotlin reflection read and write the api property of one AnivnApiHolder through a bound
 * property reference. get and set cast the stored receiver and forward to that property, while
 * name, signature and owner describe it to reflection.
 */
package xyz.bralenix.animetv.api.anivn

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.AnivnApiHolder

// Bound reference to the "api" property of an AnivnApiHolder instance
internal class AnivnApiReference(receiver: AnivnApiHolder) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/anivn/Anivn\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AnivnApiHolder::class.java)
    }

    override fun get(): Any? {
        return (receiver as AnivnApiHolder).api
    }

    /**
     * The cast allows null, so null is stored; a value of any other type throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as AnivnApiHolder).api = value as AnivnApiHolder.ApiService?
    }
}

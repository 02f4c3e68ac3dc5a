/*
 * Lets Kotlin reflection read and write the api service of one VuigheApiHolder through a bound
 * property reference. get and set cast the stored receiver and forward to its API property, while
 * name, signature and owner describe it.
 */
package xyz.bralenix.animetv.api.vuighe

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.VuigheApiHolder

// Bound reference to the "api" property of a VuigheApiHolder instance
internal class VuigheApiReference(receiver: VuigheApiHolder) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/vuighe/Vuighe\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(VuigheApiHolder::class.java)
    }

    override fun get(): Any? {
        return (receiver as VuigheApiHolder).API
    }

    /**
     * The cast allows null, so null is stored; a value of any other type throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as VuigheApiHolder).API = value as VuigheApiHolder.Api?
    }
}

package xyz.bralenix.animetv.api.anivn

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.ApiHolder3

// Bound reference to the "api" property of an ApiHolder3 instance
internal class AnivnApiReference(receiver: ApiHolder3) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/anivn/Anivn\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ApiHolder3::class.java)
    }

    override fun get(): Any? {
        return (receiver as ApiHolder3).api
    }

    /**
     * A null value passes the nullable cast and is stored; any other type throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as ApiHolder3).api = value as ApiHolder3.ApiService?
    }
}

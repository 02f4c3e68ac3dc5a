package xyz.bralenix.animetv.api.vuighe

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.ApiClient2

// Bound reference to the "api" property of a ApiClient2 instance
internal class VuigheWebApiReference(receiver: ApiClient2) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/vuighe/VuigheWeb\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ApiClient2::class.java)
    }

    override fun get(): Any? {
        return (receiver as ApiClient2).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as ApiClient2).api = value as ApiClient2.VuigheWebApi
    }
}

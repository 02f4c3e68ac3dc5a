package xyz.bralenix.animetv.api.vuighe

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.VuigheWebApiHolder

// Bound reference to the "api" property of a VuigheWebApiHolder instance
internal class VuigheWebApiReference(receiver: VuigheWebApiHolder) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/vuighe/VuigheWeb\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(VuigheWebApiHolder::class.java)
    }

    override fun get(): Any? {
        return (receiver as VuigheWebApiHolder).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as VuigheWebApiHolder).api = value as VuigheWebApiHolder.VuigheWebApi
    }
}

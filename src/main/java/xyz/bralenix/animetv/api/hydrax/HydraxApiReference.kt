package xyz.bralenix.animetv.api.hydrax

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.SiteApiHolder

// Bound reference to the "api" property of a SiteApiHolder instance
internal class HydraxApiReference(receiver: SiteApiHolder) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/hydrax/Hydrax\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SiteApiHolder::class.java)
    }

    override fun get(): Any? {
        return (receiver as SiteApiHolder).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as SiteApiHolder).api = value as SiteApiHolder.SiteService
    }
}

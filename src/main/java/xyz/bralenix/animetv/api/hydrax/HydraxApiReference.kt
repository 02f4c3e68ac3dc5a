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
        return SiteApiHolder.getApi(receiver as SiteApiHolder)
    }

    /**
     * A null value passes the nullable cast and is stored; a value of any other type throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        SiteApiHolder.setApi(receiver as SiteApiHolder, value as SiteApiHolder.SiteService?)
    }
}

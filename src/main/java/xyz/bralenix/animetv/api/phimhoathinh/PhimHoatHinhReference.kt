package xyz.bralenix.animetv.api.phimhoathinh

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.PhimHolder

// Bound reference to the "api" property of a PhimHolder instance
internal class PhimHoatHinhReference(receiver: PhimHolder) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/phimhoathinh/PhimHoatHinh\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(PhimHolder::class.java)
    }

    override fun get(): Any? {
        return (receiver as PhimHolder).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as PhimHolder).api = value as PhimHolder.PhimService
    }
}

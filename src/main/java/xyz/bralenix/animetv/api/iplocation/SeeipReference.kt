package xyz.bralenix.animetv.api.iplocation

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.SeeIpHolder

// Bound reference to the "api" property of a SeeIpHolder instance
internal class SeeipReference(receiver: SeeIpHolder) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/iplocation/Seeip\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SeeIpHolder::class.java)
    }

    override fun get(): Any? {
        return (receiver as SeeIpHolder).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as SeeIpHolder).api = value as SeeIpHolder.SeeIpService
    }
}

package xyz.bralenix.animetv.api.iplocation

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.IpApiHolder

// Bound reference to the "api" property of an IpApiHolder instance
internal class IpApiReference(receiver: IpApiHolder) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/iplocation/IpApi\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(IpApiHolder::class.java)
    }

    override fun get(): Any? {
        return (receiver as IpApiHolder).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as IpApiHolder).api = value as IpApiHolder.IpApiService
    }
}

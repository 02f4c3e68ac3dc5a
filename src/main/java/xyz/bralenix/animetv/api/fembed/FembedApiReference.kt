package xyz.bralenix.animetv.api.fembed

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.FembedClient

// Bound reference to the "api" property of a FembedClient instance
internal class FembedApiReference(receiver: FembedClient) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/fembed/Fembed\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(FembedClient::class.java)
    }

    override fun get(): Any? {
        return (receiver as FembedClient).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as FembedClient).api = value as FembedClient.FembedApi
    }
}

package xyz.bralenix.animetv.api.anivn

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.AnivnClient

// Bound reference to the "api" property of an AnivnClient instance
internal class AnivnApiReference(receiver: AnivnClient) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/anivn/Anivn\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AnivnClient::class.java)
    }

    override fun get(): Any? {
        return AnivnClient.getApi(receiver as AnivnClient)
    }

    /**
     * A null value passes the nullable cast and is stored; any other type throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        AnivnClient.setApi(receiver as AnivnClient, value as AnivnClient.ApiService?)
    }
}

package xyz.bralenix.animetv.api.bomtantv

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.BomtanClient

// Bound reference to the "api" property of a BomtanClient instance
internal class BomtantvWebApiReference(receiver: BomtanClient) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/bomtantv/BomtantvWeb\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BomtanClient::class.java)
    }

    override fun get(): Any? {
        return (receiver as BomtanClient).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as BomtanClient).api = value as BomtanClient.BomtanApi
    }
}

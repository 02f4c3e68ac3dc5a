package xyz.bralenix.animetv.api.bomtantv

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.ApiProvider

// Bound reference to the "api" property of an ApiProvider instance
internal class BomtantvApiReference(receiver: ApiProvider) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/bomtantv/Bomtantv\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ApiProvider::class.java)
    }

    override fun get(): Any? {
        return (receiver as ApiProvider).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as ApiProvider).api = value as ApiProvider.PlayerApi
    }
}

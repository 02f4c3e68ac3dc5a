package xyz.bralenix.animetv.api.hoathinh247

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.HoathinhClient

// Bound reference to the "api" property of a HoathinhClient instance
internal class HoathinhApiReference(receiver: HoathinhClient) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: takes no arguments and returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/hoathinh247/Hoathinh247\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HoathinhClient::class.java)
    }

    override fun get(): Any? {
        return (receiver as HoathinhClient).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as HoathinhClient).api = value as HoathinhClient.HoathinhApi
    }
}

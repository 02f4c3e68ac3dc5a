package xyz.bralenix.animetv.api.vuighe

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.VuigheWebClient

// Bound reference to the "api" property of a VuigheWebClient instance
internal class VuigheWebApiReference(receiver: VuigheWebClient) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/vuighe/VuigheWeb\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(VuigheWebClient::class.java)
    }

    override fun get(): Any? {
        return VuigheWebClient.getApi(receiver as VuigheWebClient)
    }

    /**
     * A null value passes the nullable cast and is stored; a value of any other type throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        VuigheWebClient.setApi(receiver as VuigheWebClient, value as VuigheWebClient.VuigheWebApi?)
    }
}

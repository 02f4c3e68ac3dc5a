package xyz.bralenix.animetv.api.okru

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.OkRuHolder

// Bound reference to the "api" property of an OkRuHolder instance
internal class OkRuReference(receiver: OkRuHolder) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/okru/OkRu\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(OkRuHolder::class.java)
    }

    override fun get(): Any? {
        return (receiver as OkRuHolder).api
    }

    /**
     * A null value, or one that is not the service type, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as OkRuHolder).api = value as OkRuHolder.OkRuService
    }
}

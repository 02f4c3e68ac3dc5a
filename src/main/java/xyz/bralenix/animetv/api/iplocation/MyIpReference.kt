package xyz.bralenix.animetv.api.iplocation

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import unnamed.MyIpHolder

// Bound reference to the "api" property of a MyIpHolder instance
internal class MyIpReference(receiver: MyIpHolder) : MutablePropertyReference0(receiver) {

    override val name: String
        get() = "api"

    /**
     * JVM descriptor of the getter: no arguments, returns the nested Api type.
     */
    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/iplocation/MyIp\$Api;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MyIpHolder::class.java)
    }

    override fun get(): Any? {
        return MyIpHolder.getApi(receiver as MyIpHolder)
    }

    /**
     * A null value passes the nullable cast and is stored; any other type throws
     * ClassCastException.
     */
    override fun set(value: Any?) {
        MyIpHolder.setApi(receiver as MyIpHolder, value as MyIpHolder.MyIpService?)
    }
}

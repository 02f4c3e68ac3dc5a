/*
 * Exposes the api property of one Ani4uApiHolder as a bound, mutable property reference, so
 * reflective callers can read or replace it and get its name, owner class and getter signature.
 */
package xyz.bralenix.animetv.api.ani4u

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

import unnamed.Ani4uApiHolder

internal class Ani4uInstanceRef(receiver: Ani4uApiHolder) : MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as Ani4uApiHolder).api
    }

    override fun set(value: Any?) {
        (receiver as Ani4uApiHolder).api = value as Ani4uApiHolder.Api
    }

    override fun getOwner(): KDeclarationContainer {
        return Ani4uApiHolder::class
    }

    override val name: String
        get() = "api"

    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/ani4u/Ani4u\$Api;"
    }
}

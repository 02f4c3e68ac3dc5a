/*
 * Binds the api property of an ApiHolder as a mutable property reference: get returns the current
 * value and set casts the new value to ApiHolder.Api before storing it.
 */
package xyz.bralenix.animetv.api.animet

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

import unnamed.ApiHolder

internal class AnimetInstanceRef(receiver: ApiHolder) : MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as ApiHolder).api
    }

    override fun set(value: Any?) {
        (receiver as ApiHolder).api = value as ApiHolder.Api
    }

    override fun getOwner(): KDeclarationContainer {
        return ApiHolder::class
    }

    override val name: String
        get() = "api"

    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/animet/Animet\$Api;"
    }
}

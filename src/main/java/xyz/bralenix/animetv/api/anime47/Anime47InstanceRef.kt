/*
 * Wraps the api property of an Anime47ApiHolder as a bound mutable property reference; set casts
 * the new value to Anime47ApiHolder.Api, so null or any other type throws.
 */
package xyz.bralenix.animetv.api.anime47

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

import unnamed.Anime47ApiHolder

internal class Anime47InstanceRef(receiver: Anime47ApiHolder) : MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as Anime47ApiHolder).api
    }

    override fun set(value: Any?) {
        (receiver as Anime47ApiHolder).api = value as Anime47ApiHolder.Api
    }

    override fun getOwner(): KDeclarationContainer {
        return Anime47ApiHolder::class
    }

    override val name: String
        get() = "api"

    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/anime47/Anime47\$Api;"
    }
}

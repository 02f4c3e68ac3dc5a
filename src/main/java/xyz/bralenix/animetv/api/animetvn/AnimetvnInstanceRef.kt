/*
 * Presents the api property of one AnimetvnApiHolder as a bound, mutable property reference, with
 * get and set going straight to that holder and the name, owner and signature fixed.
 */
package xyz.bralenix.animetv.api.animetvn

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

import unnamed.AnimetvnApiHolder

internal class AnimetvnInstanceRef(receiver: AnimetvnApiHolder) : MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as AnimetvnApiHolder).api
    }

    override fun set(value: Any?) {
        (receiver as AnimetvnApiHolder).api = value as AnimetvnApiHolder.Api
    }

    override fun getOwner(): KDeclarationContainer {
        return AnimetvnApiHolder::class
    }

    override val name: String
        get() = "api"

    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/animetvn/Animetvn\$Api;"
    }
}

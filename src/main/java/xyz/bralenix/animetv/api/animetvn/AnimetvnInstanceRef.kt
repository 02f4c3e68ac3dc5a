package xyz.bralenix.animetv.api.animetvn

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

import unnamed.ApiHolder2

/**
 * Property reference to the api property of one ApiHolder2. get and set act on that
 * property directly.
 */
internal class AnimetvnInstanceRef(receiver: ApiHolder2) : MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as ApiHolder2).api
    }

    /**
     * A null value, or one that is not an Api, throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as ApiHolder2).api = value as ApiHolder2.Api
    }

    override fun getOwner(): KDeclarationContainer {
        return ApiHolder2::class
    }

    override val name: String
        get() = "api"

    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/animetvn/Animetvn\$Api;"
    }
}

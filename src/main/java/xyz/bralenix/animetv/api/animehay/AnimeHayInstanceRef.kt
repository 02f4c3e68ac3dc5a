/*
 * Gives reflective read and write access to the api property of one ApiClient, reporting ApiClient
 * as owner, "api" as name and a fixed JVM getter signature.
 */
package xyz.bralenix.animetv.api.animehay

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

import unnamed.ApiClient

internal class AnimeHayInstanceRef(receiver: ApiClient) : MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as ApiClient).api
    }

    override fun set(value: Any?) {
        (receiver as ApiClient).api = value as ApiClient.Api
    }

    override fun getOwner(): KDeclarationContainer {
        return ApiClient::class
    }

    override val name: String
        get() = "api"

    override fun getSignature(): String {
        return "getApi()Lxyz/bralenix/animetv/api/animehay/AnimeHay\$Api;"
    }
}

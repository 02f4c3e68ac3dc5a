/*
 * Enumerates the six ad networks the app can distinguish.
 */
package xyz.bralenix.animetv.ads

enum class AdNetwork {
    ADINCUBE,
    ADMOB,
    ADCOLONY,
    STARTAPP,
    UNITY,
    FACEBOOK
}

/*
 * Lists the two screen orientations, portrait and landscape, as enum constants.
 */
package xyz.bralenix.animetv.utils

enum class ScreenOrientationPlayer {
    PORTRAIT, LANDSCAPE;
}

/*
 * Lists the selectable download backends, each overriding toString to give its Vietnamese display
 * label.
 */
package xyz.bralenix.animetv.downloadmanager.wrapper

enum class DownloadProvider{
    DEFAULT{
        override fun toString(): String {
            return "Trình tải mặc định"
        }
    },
    ADM{
        override fun toString(): String {
            return "Trình tải nâng cao (ADM)"
        }
    }
}

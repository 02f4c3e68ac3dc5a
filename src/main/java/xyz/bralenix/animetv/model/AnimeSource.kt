/*
 * Lists the anime sources, and every constant overrides animeSourceCode with its own distinct
 * short code, so each source maps to one code.
 */
package xyz.bralenix.animetv.model

enum class AnimeSource {
    ANIMEHAY {
        override val animeSourceCode: String
            get() = "AH"
    },
    VUIGHE {
        override val animeSourceCode: String
            get() = "VG"
    },
    ANIME47 {
        override val animeSourceCode: String
            get() = "A-FS"
    },
    BOMTANTV {
        override val animeSourceCode: String
            get() = "BT"
    },
    ANIMETVN {
        override val animeSourceCode: String
            get() = "AM-VN"
    },
    HOATHINH247 {
        override val animeSourceCode: String
            get() = "HH-TFS"
    },
    ANIVN {
        override val animeSourceCode: String
            get() = "AVN"
    },
    ANIMEVSUB {
        override val animeSourceCode: String
            get() = "A-VSUB"
    },
    ANI4U {
        override val animeSourceCode: String
            get() = "A-4U"
    },
    PHIMHOATHINH {
        override val animeSourceCode: String
            get() = "MHH"
    };

    /**
     * Open so each constant can supply a code, and all ten constants above override this default
     * getter.
     */
    open val animeSourceCode: String
        get() = ""
}

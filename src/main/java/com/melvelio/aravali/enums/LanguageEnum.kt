package com.melvelio.aravali.enums

/**
 * The app languages: [code] is the locale code stored as the app language, [slug] the API's name
 * for it. The share messages are the texts sent when remote config gives none; the channel one
 * takes the channel title.
 */
enum class LanguageEnum(
    val id: Int,
    val title: String,
    val slug: String,
    val code: String,
    val shareMessage: String,
    val channelShareMessage: String
) {
    HINDI(
        1, "हिंदी", "hindi", "hi",
        "यह एपिसोड सुनिए: ",
        "चैनल %s सुनिए: "
    ),
    ENGLISH(
        2, "English", "english", "en",
        "Listen to this episode: ",
        "Listen to the channel %s: "
    ),
    TELUGU(
        3, "తెలుగు", "telugu", "te",
        "ఈ ఎపిసోడ్ వినండి: ",
        "ఛానెల్ %s వినండి: "
    );

    companion object {
        /** Hindi, the default app language, for an unknown code. */
        fun getLanguageByCode(code: String): LanguageEnum = values().firstOrNull { it.code == code } ?: HINDI

        /** Hindi for an unknown or missing slug. */
        fun getLanguageBySlug(slug: String?): LanguageEnum = values().firstOrNull { it.slug == slug } ?: HINDI
    }
}

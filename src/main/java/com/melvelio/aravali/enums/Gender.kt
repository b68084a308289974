package com.melvelio.aravali.enums

/**
 * The gender stored with the channel verification details, by its id.
 */
enum class Gender(val id: Int) {
    MALE(1),
    FEMALE(2),
    OTHER(3);

    companion object {
        /** null for a missing or unknown id. */
        fun getById(id: Int?): Gender? = values().firstOrNull { it.id == id }
    }
}

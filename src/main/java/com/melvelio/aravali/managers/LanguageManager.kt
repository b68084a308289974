/*
 * Provides the fixed app language list, and stores and reads the user's content languages through
 * SharedPreferenceManager. A server response is saved only when it lists at least one language,
 * and getSelectedLanguages reads it back as a string of the selected titles.
 */
package com.melvelio.aravali.managers

import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.model.response.LanguagesResponse
import retrofit2.Response

object LanguageManager {
    fun getAppLanguages(): ArrayList<Language> {
        val tempLanguages: ArrayList<Language> = arrayListOf()
        tempLanguages.add(Language(LanguageEnum.HINDI))
        tempLanguages.add(Language(LanguageEnum.ENGLISH))
        return tempLanguages
    }

    fun saveSelectedLanguages(response: Response<LanguagesResponse>) {
        // Requires a response with a body; an empty language list is not stored.
        val responseBody = response.body()!!
        if (responseBody.languages != null && responseBody.languages.isNotEmpty()) {
            SharedPreferenceManager.storeLanguages(responseBody)
        }
    }

    fun getSelectedLanguages(): String? {
        val languages: ArrayList<Language> = ArrayList()
        languages.clear()
        val languagesResponse = SharedPreferenceManager.getLanguages()
        if (languagesResponse != null) {
            for (language in languagesResponse.languages) {
                if (language.isSelected) {
                    languages.add(language)
                }
            }

            // Titles are joined with a comma and two spaces, so Hindi and English give "Hindi,
            // English"; no selected language gives "", and no stored response gives null.
            val builderString = StringBuilder()
            for (i in languages.indices) {
                builderString.append(languages[i].title)
                if (i != languages.size - 1) {
                    builderString.append(",  ")
                }
            }
            return builderString.toString()
        } else return null
    }
}

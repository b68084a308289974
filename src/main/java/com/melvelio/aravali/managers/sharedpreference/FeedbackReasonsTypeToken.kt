/*
 * Gives Gson the full ArrayList<FeedBackReason> type so parsing builds FeedBackReason elements.
 */
package com.melvelio.aravali.managers.sharedpreference

import com.google.gson.reflect.TypeToken
import com.melvelio.aravali.model.feedback.FeedBackReason

internal class FeedbackReasonsTypeToken : TypeToken<ArrayList<FeedBackReason>>()

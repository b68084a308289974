/*
 * Gives Gson the ArrayList<Channel> type so that parsed elements are built as Channel objects.
 */
package com.melvelio.aravali.managers.sharedpreference

import com.google.gson.reflect.TypeToken
import com.melvelio.aravali.model.Channel

internal class MyChannelsTypeToken : TypeToken<ArrayList<Channel>>()

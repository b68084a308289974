/*
 * Gives Gson the Channel type used by getTempChannel when parsing stored text.
 */
package com.melvelio.aravali.managers.sharedpreference

import com.google.gson.reflect.TypeToken
import com.melvelio.aravali.model.Channel

internal class TempChannelTypeToken : TypeToken<Channel>()

/*
 * Gson type token that captures ArrayList<Tag>, so the element type survives erasure during
 * deserialization.
 */
package com.melvelio.aravali.views.fragments

import com.google.gson.reflect.TypeToken
import com.melvelio.aravali.model.Tag
import java.util.ArrayList

class TagListTypeToken : TypeToken<ArrayList<Tag>>()

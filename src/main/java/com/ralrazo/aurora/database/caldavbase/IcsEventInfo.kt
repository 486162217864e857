package com.ralrazo.aurora.database.caldavbase

import com.google.gson.GsonBuilder

import java.util.ArrayList

class IcsEventInfo(val uid:String,
                   val stringList:ArrayList<String> = arrayListOf(),
                   var eTag: String? = null,
                   var noChange :Boolean = false,
                   var eventUrl :String = ""
) {

    fun toJson():String{
        // HTML escaping is off so characters like "<", ">" and "=" in the lines stay literal in
        // the JSON.
        return GsonBuilder().disableHtmlEscaping().create().toJson(stringList)
    }
}

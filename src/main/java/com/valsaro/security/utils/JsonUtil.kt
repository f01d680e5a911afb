package com.valsaro.security.utils

import com.google.gson.Gson
import com.google.gson.JsonObject

object JsonUtil {

    private val gson = Gson()

    /**
     * Turns each request object into a JsonObject, keeping the list order.
     */
    fun toJsonObjects(items: List<Any>): List<JsonObject> =
        items.map { gson.toJsonTree(it).asJsonObject }

    fun <T> fromJson(json: JsonObject, clazz: Class<T>): T = gson.fromJson(json, clazz)
}

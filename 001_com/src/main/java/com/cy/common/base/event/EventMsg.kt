package com.cy.common.base.event

import org.json.JSONObject

/** Key/value pairs of an event, written as JSON. */
class EventMsg(vararg val pairs: Pair<String, String>) {
    override fun toString(): String = JSONObject().apply { pairs.forEach { put(it.first, it.second) } }.toString()
}

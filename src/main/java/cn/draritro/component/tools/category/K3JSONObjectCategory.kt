package cn.draritro.component.tools.category

import org.json.JSONObject

/**
 * True when the key is present with a non-null value, so a following get call can read it.
 */
fun JSONObject.hasJsonKey(key: String): Boolean {
    return has(key) && !isNull(key)
}

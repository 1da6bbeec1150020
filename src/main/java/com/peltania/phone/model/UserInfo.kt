/*
 * Holds a user's uid, expiry and status, parsed from a JSON object whose snake_case keys map onto
 * the fields.
 */
package com.peltania.phone.model

import org.json.JSONObject

data class UserInfo(
    val uid: String,
    val expireAt: String,
    val status: String
) {
    companion object {
        /**
         * Absent keys yield empty strings.
         */
        fun fromJson(o: JSONObject) = UserInfo(
            uid = o.optString("uid", ""),
            expireAt = o.optString("expire_at", ""),
            status = o.optString("status", "")
        )
    }
}

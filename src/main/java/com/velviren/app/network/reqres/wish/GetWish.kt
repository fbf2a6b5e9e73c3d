/*
 * Response model holding one wish with its text, sender names, event id and optional picture.
 */
package com.velviren.app.network.reqres.wish

import com.velviren.app.network.reqres.base.BaseResponse
import java.io.Serializable

class GetWish {
    class Response(
        val wish: Wish = Wish()
    ) : BaseResponse() {
        class Wish(
            val wishtext: String = "",
            val firstname: String = "",
            val lastname: String = "",
            val eventid:String = "",
            val wishpic: String? = null
        ) : Serializable {
            /**
             * Joins the names with a single space, so "Ann" and "" give "Ann ".
             */
            val name
                get() = "$firstname $lastname"
        }
    }
}

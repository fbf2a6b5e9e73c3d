/*
 * Response type that adds one sms string to BaseResponse.
 */
package com.velviren.app.network.reqres.velviren

import com.velviren.app.network.reqres.base.BaseResponse

class GetInviteData(val sms: String) : BaseResponse()

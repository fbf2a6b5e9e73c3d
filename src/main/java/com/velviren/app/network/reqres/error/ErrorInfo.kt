/*
 * Declares an error response type that adds nothing to BaseResponse.
 */
package com.velviren.app.network.reqres.error

import com.velviren.app.network.reqres.base.BaseResponse

class ErrorInfo {
    class Response : BaseResponse()
}

/*
 * Generic envelope for server replies, holding a status code (0 when not given) and a list of
 * items, along with named status code constants.
 */
package com.evlera.samsa.android.logic.rest

open class BaseResponse<T>(
    val status: Int = 0,
    val data: List<T>
) {
    companion object {
        const val CODE_SUCCESS = 200
        const val CODE_PHP_ERROR_500 = 500
        const val CODE_PHP_ERROR_501 = 501
        const val CODE_PHP_ERROR_502 = 502
        const val CODE_UNAUTHORIZED = 401
        const val CODE_WRONG_ACCESS_TOKEN = 300
        const val CODE_LOGIN_ERROR = 301
        const val CODE_METHOD_NOT_ALLOWED = 405
        const val CODE_VALIDATION_ERROR = 400
        const val CODE_NOT_FOUND = 404
    }
}

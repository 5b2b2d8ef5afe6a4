package com.welvovel.base.api

/**
 * The server's envelope: code 200 carries data, any other code an error message.
 */
class ApiResponse<T>(val code: Int, val message: String, val data: T)

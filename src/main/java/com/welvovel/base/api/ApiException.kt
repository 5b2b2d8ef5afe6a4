/*
 * Unchecked exception that carries a numeric code alongside its required message.
 */
package com.welvovel.base.api

class ApiException(val code: Int, override val message: String) : RuntimeException(message)

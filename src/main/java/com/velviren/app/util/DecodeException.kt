/*
 * Exception with only a message; compressImage throws it when a bitmap cannot be decoded.
 */
package com.velviren.app.util

class DecodeException(message: String) : Exception(message)

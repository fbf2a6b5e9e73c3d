/*
 * Holds one optional value, null by default, as a data class.
 */
package com.velviren.app.util

data class NullableWrapper<out T>(val value: T?=null)

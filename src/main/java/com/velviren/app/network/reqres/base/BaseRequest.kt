/*
 * Empty marker interface implemented by request types, such as those in SendContacts.
 */
package com.velviren.app.network.reqres.base

interface BaseRequest

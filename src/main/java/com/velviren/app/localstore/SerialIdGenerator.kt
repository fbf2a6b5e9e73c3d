package com.velviren.app.localstore

import java.util.UUID

class SerialIdGenerator {

    /**
     * A random UUID, so every call gives a new id.
     */
    fun generateSerialId(): String = UUID.randomUUID().toString()
}

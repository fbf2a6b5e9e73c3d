/*
 * Contract for fetching country codes paired with a single country string.
 */
package com.velviren.app.data

import io.reactivex.Single

interface VelviRenRepository {
    fun getCountryCodes(): Single<Pair<Map<String, String>, String>>
}

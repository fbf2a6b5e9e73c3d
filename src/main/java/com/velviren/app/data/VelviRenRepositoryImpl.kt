package com.velviren.app.data

import com.velviren.app.network.VelviRenApi
import io.reactivex.Single

object VelviRenRepositoryImpl : VelviRenRepository {
    /**
     * Reshapes the response so first holds the code map and second the country string.
     */
    override fun getCountryCodes(): Single<Pair<Map<String, String>, String>> =
            VelviRenApi
                    .getCountryCodes()
                    .map { Pair(it.countryCodes, it.country) }
}

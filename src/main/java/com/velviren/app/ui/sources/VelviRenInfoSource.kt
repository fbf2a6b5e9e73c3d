package com.velviren.app.ui.sources

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import com.velviren.app.realm.velviren.VelviRenInfoRealm
import com.velviren.app.realm.velviren.VelviRenInfoRealmHelper
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

object VelviRenInfoSource: AbstractKeySource<String, GetVelviRenInfo.Response>() {
    /**
     * The Realm lookup is a Maybe, so a key may have no stored entry.
     */
    override fun loadRealm(key: String): Maybe<GetVelviRenInfo.Response> =
            VelviRenInfoRealmHelper.getVelviRenInfoRealmRx(key)

    override fun loadApi(key: String): Single<GetVelviRenInfo.Response> =
            VelviRenApi.getVelviRenInfo(key)

    /**
     * The response is wrapped in its Realm form before saving.
     */
    override fun save(item: GetVelviRenInfo.Response): Completable =
            VelviRenInfoRealmHelper.saveVelviRenInfoRealmRx(VelviRenInfoRealm(item))
}

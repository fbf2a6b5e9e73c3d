/*
 * Implements the repository by passing each call straight through to VelviRenApi and returning its
 * Single; only adding a VelviRen also refreshes ContactSource with the contacts in the response.
 */
package com.velviren.app.data.velviren

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.velviren.AddVelviRen
import com.velviren.app.network.reqres.velviren.DeleteVelviRen
import com.velviren.app.network.reqres.velviren.EditVelviRen
import com.velviren.app.network.reqres.velviren.GetInviteData
import com.velviren.app.network.reqres.user.ProfilePic
import com.velviren.app.ui.sources.ContactSource

import io.reactivex.Single

import java.io.File

object VelviRenRepositoryVelviRenImpl : VelviRenRepositoryVelviRen {

  /**
   * doOnSuccess runs the ContactSource update before subscribers get the response, and is skipped
   * when the call fails.
   */
  override fun addVelviRen(request: AddVelviRen.Request): Single<AddVelviRen.Response> = VelviRenApi.addVelviRen(request)
      .doOnSuccess { ContactSource.update(it.contacts) }

  override fun editVelviRen(request: EditVelviRen.Request): Single<EditVelviRen.Response> = VelviRenApi.editVelviRen(request)

  override fun deleteVelviRen(velvirenId: String): Single<DeleteVelviRen.Response> = VelviRenApi.deleteVelviRen(velvirenId)

  /**
   * The API takes the file first and the id second, the reverse of this method's order.
   */
  override fun sendContactImage(velviRenId: String, pic: File): Single<ProfilePic.Response> = VelviRenApi.sendProfilePic(pic, velviRenId)

  override fun getInviteData(velvirenId: String): Single<GetInviteData> = VelviRenApi.getInviteData(velvirenId)
}

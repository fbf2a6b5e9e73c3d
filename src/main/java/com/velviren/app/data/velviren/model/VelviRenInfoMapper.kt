package com.velviren.app.data.velviren.model

import com.velviren.app.network.reqres.velviren.GetVelviRenInfo

object VelviRenInfoMapper {

  /**
   * A null birthday makes year, month and day all null. Arguments are positional, so their order
   * must match RepoVelviRenInfo's constructor.
   */
  fun toRepoVelviRenInfo(response: GetVelviRenInfo.Response): RepoVelviRenInfo = RepoVelviRenInfo(response.velvirenId,
      response.firstname, response.lastname, response.phonenumber, response.ccode, response.formatted, response.pic,
      response.birthday?.year, response.birthday?.month, response.birthday?.day, response.groups, response.events,
      response.ismyuser, response.member, response.userid, response.sourceuserid, response.sourceFirstName, response.sourceLastName)
}

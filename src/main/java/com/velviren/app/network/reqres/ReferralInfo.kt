/*
 * Parcelable holder for a referral's status, names, host, optional phone and optional month, day
 * and year values, so it can be passed between Android components.
 */
package com.velviren.app.network.reqres

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReferralInfo(
  val status: String,
  val firstname: String,
  val lastname: String,
  val ccode: String?,
  val phonenumber: String?,
  val hostname: String,
  val month: Int?,
  val day: Int?,
  val year: Int?
) : Parcelable

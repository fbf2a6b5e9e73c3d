/*
 * Immutable row of the date picker list: label, snap flag and integer data.
 */
package com.velviren.app.ui.common.datepicker.base

data class DatePickerRvData(val text:String, val isSnap:Boolean, val data:Int)

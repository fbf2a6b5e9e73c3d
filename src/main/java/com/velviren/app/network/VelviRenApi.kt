/*
 * Exposes the app's backend calls as RxJava Singles over one Retrofit-generated interface, and
 * attaches the stored client or user identity to each request. Every call passes through
 * networkify. It runs the request on the io scheduler and delivers the result on the Android main
 * thread. It then turns the decoded body into either a success value or a typed exception chosen
 * from the server's status. Callers tell failures apart by exception class, while report and
 * readableMessage carry extra hints. Pictures and wishes go out as multipart forms, and
 * sendDeviceInfo subscribes itself instead of returning a Single.
 */
package com.velviren.app.network

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.velviren.app.App
import com.velviren.app.MyCrashlytics
import com.velviren.app.R
import com.velviren.app.network.http.VelviRenApiInterface
import com.velviren.app.network.http.HttpClient
import com.velviren.app.network.reqres.base.BaseResponse
import com.velviren.app.network.reqres.contacts.AnalyzePhoneNumber
import com.velviren.app.network.reqres.contacts.SendContacts
import com.velviren.app.network.reqres.error.ErrorInfo
import com.velviren.app.network.reqres.event.AddEvent
import com.velviren.app.network.reqres.event.DeleteEvent
import com.velviren.app.network.reqres.event.EditEvent
import com.velviren.app.network.reqres.event.GetEvent
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.network.reqres.velviren.AddVelviRen
import com.velviren.app.network.reqres.velviren.DeleteVelviRen
import com.velviren.app.network.reqres.velviren.EditVelviRen
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.network.reqres.velviren.GetInviteData
import com.velviren.app.network.reqres.group.AddToGroup
import com.velviren.app.network.reqres.group.CreateGroup
import com.velviren.app.network.reqres.group.DeleteFromGroup
import com.velviren.app.network.reqres.group.DeleteGroup
import com.velviren.app.network.reqres.group.EditGroup
import com.velviren.app.network.reqres.group.EditGroupAdmin
import com.velviren.app.network.reqres.group.GetGroups
import com.velviren.app.network.reqres.group.LeaveGroup
import com.velviren.app.network.reqres.notification.DeleteNotification
import com.velviren.app.network.reqres.notification.GetNotifications
import com.velviren.app.network.reqres.notification.SendDeviceToken
import com.velviren.app.network.reqres.registartion.GetCountryCodes
import com.velviren.app.network.reqres.registartion.Register
import com.velviren.app.network.reqres.registartion.SendCellInfo
import com.velviren.app.network.reqres.user.ProfilePic
import com.velviren.app.network.reqres.wish.GetWish
import com.velviren.app.network.reqres.wish.SendWishPic
import com.velviren.app.ui.registration.RegistrationNetworkHelper
import com.velviren.app.util.IpUtil
import com.velviren.app.util.log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.joda.time.DateTime
import retrofit2.Response
import java.io.File

/**
 * ClientInfo values are read when each method is called, not when the returned Single is
 * subscribed, so a Single built earlier keeps the identity of that moment.
 */
object VelviRenApi {

    /**
     * Created once, on first access to the object; every method below shares this client and its
     * base address.
     */
    private val velviRenApi: VelviRenApiInterface =
        HttpClient("https://api.example:3001/", VelviRenApiInterface::class.java).clientApi

    /**
     * Raised when Retrofit yields no body, which also happens for non-2xx HTTP responses; the
     * message holds the response's string form.
     */
    class MissingBodyException(message: String) : Exception(message)

    /**
     * Used both by the exact-status match in networkify and by EXISTING_DATA, so the server's
     * wording lives in one place.
     */
    private const val EXISTING_PHONE_NUMBER = "existing phonenumber"
    private const val EXISTING_NAME = "existing name"
    /**
     * Compared as a set, so a status list with both values in any order and with repeats matches,
     * e.g. ["existing name", "existing phonenumber", "existing name"], while a list with only one
     * of them does not.
     */
    private val EXISTING_DATA = setOf(EXISTING_PHONE_NUMBER, EXISTING_NAME)

    /**
     * Base of all status failures; the message names the request URL and the status text so a log
     * line shows which endpoint refused. Subclasses only vary report and readableMessage, or
     * nothing at all.
     */
    open class ResponseStatusException(url: String, private val response: BaseResponse) :
        Exception("status for $url: ${response.getStringStatus()}") {
        // Overridden to false by the subclasses for statuses caused by the user's own input;
        // acting on the flag is left to whoever catches the error.
        open val report = true
        // Lazy, so the body's status is turned into text only on first read.
        val status: String by lazy { response.getStringStatus() }
        // Defaults to the raw server status; only GroupNameExistsException swaps in a localized
        // string.
        open val readableMessage: String by lazy { status }
    }

    class NoSuchVelviRenIdException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response)

    /**
     * Matched only on the exact EXISTING_PHONE_NUMBER status, not on a list that contains it.
     */
    class ExistingPhoneNumberException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response) {
        override val report = false
    }

    class PhoneNumberInvalidException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response) {
        override val report = false
    }

    class ExistingNameException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response) {
        override val report = false
    }

    /**
     * Raised only when the status is a list whose distinct values are exactly the two duplicate
     * markers in EXISTING_DATA.
     */
    class ExistingDataException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response) {
        override val report = false
    }

    class CannotChangeUserIdException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response)

    class GroupDoesNotExistException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response)

    class AlreadyAddedVelviRenException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response)

    class CannotDeleteSelfException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response) {
        override val report = false
    }

    /**
     * Reached by two paths: the exact status "Group name exists", or any status whose text
     * contains "groupname already exists".
     */
    class GroupNameExistsException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response) {
        override val report = false
        /**
         * Read from the app resources on first access, so it follows the device language at that
         * moment and needs App.instance to be set.
         */
        override val readableMessage: String by lazy {
            App.instance.getString(R.string.groupNameTaken)
        }
    }

    class AlreadyAnAdminException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response)

    class NoSuchEventIdException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response)

    class VelviRenIdNotExistException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response)

    class AdminUserIdNotExistException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response)

    class NoSuchVelviRenException(url: String, response: BaseResponse) :
        ResponseStatusException(url, response)

    /**
     * Shared pipeline for every call; method is used only in the crash log line. doOnError sits
     * upstream of flatMap, so it logs transport and parsing failures but not the status exceptions
     * raised inside flatMap.
     */
    private fun <T : BaseResponse> networkify(
        single: Single<Response<T>>,
        method: String
    ): Single<T> =
        single
            .doOnError { MyCrashlytics.log("error for $method: $it") }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // Runs on the main thread because observeOn precedes flatMap; each response
                // produces exactly one success or one error.
                Single.create<T> { e ->
                    val body = it.body()
                    // A null body never reaches isOk, so status handling below can assume a
                    // decoded BaseResponse.
                    if (body === null) e.onError(MissingBodyException(it.toString()))
                    else {
                        // Success depends only on BaseResponse.isOk; the body is passed on
                        // unchanged.
                        if (body.isOk()) e.onSuccess(body)
                        else {
                            // Taken from the raw OkHttp request, so the message shows the endpoint
                            // actually called, query included.
                            val url = it.raw().request().url().toString()
                            // Exact matches are tried first, by equality, so case and spacing must
                            // agree: "Group name exists" hits, but "group name exists" falls
                            // through to the checks below.
                            e.onError(
                                when (body.status) {
                                    "NOSUCHEVERMINDERID" -> NoSuchVelviRenIdException(url, body)
                                    // A status that is a list never equals a string here, so list
                                    // statuses always reach the fallback.
                                    EXISTING_PHONE_NUMBER -> ExistingPhoneNumberException(url, body)
                                    "phonenumber-invalid" -> PhoneNumberInvalidException(url, body)
                                    EXISTING_NAME -> ExistingNameException(url, body)
                                    "Cannot change the userid of an existing user" -> CannotChangeUserIdException(
                                        url,
                                        body
                                    )
                                    "Group does not exist" -> GroupDoesNotExistException(url, body)
                                    "you have already added this everminderid to this group" -> AlreadyAddedVelviRenException(
                                        url,
                                        body
                                    )
                                    "cannot delete your own user" -> CannotDeleteSelfException(
                                        url,
                                        body
                                    )
                                    "Group name exists" -> GroupNameExistsException(url, body)
                                    "ALREADYANADMIN" -> AlreadyAnAdminException(url, body)
                                    "no such eventid" -> NoSuchEventIdException(url, body)
                                    "EVERMINDERIDNOTEXIST" -> VelviRenIdNotExistException(
                                        url,
                                        body
                                    )
                                    "adminuserid-notexists" -> AdminUserIdNotExistException(
                                        url,
                                        body
                                    )
                                    "no such velviren" -> NoSuchVelviRenException(url, body)
                                    else -> {
                                        // Fallback for any status not listed above; the substring
                                        // check runs before the list check, so a list containing
                                        // the group-name phrase becomes GroupNameExistsException.
                                        when {
                                            // toString lets this work whatever type status has.
                                            // For example, "error: groupname already exists" and a
                                            // list holding that phrase both match.
                                            body.status
                                                .toString()
                                                .contains("groupname already exists") -> GroupNameExistsException(
                                                url,
                                                body
                                            )
                                            (body.status as? List<*>)?.toSet() == EXISTING_DATA -> ExistingDataException(
                                                url,
                                                body
                                            )
                                            else -> ResponseStatusException(url, body)
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }

    /**
     * Sends the pre-registration client map, since no user identity exists yet.
     */
    fun getCountryCodes(): Single<GetCountryCodes.Response> =
        networkify(velviRenApi.getCountryCodes(ClientInfo.clientInfoPreRegistrationMap), "countryCodes")

    /**
     * This and the next three list calls send only userInfo and return the whole list response.
     */
    fun getEverminders(): Single<GetEverMinders.Response> =
        networkify(velviRenApi.getEverMinders(ClientInfo.userInfo), "everminders")

    fun getEvents(): Single<GetEvents.Response> =
            networkify(velviRenApi.getEvents(ClientInfo.userInfo), "events")

    fun getGroups(): Single<GetGroups.Response> =
            networkify(velviRenApi.getGroups(ClientInfo.userInfo), "groups")

    fun getNotifications(): Single<GetNotifications.Response> =
            networkify(velviRenApi.getNotifications(ClientInfo.userInfo), "notifications")

    /**
     * Positional form used by the public overload; like getCountryCodes it sends the
     * pre-registration map, and hash is forwarded untouched.
     */
    private fun sendCellInfo(phonenumber: String, firstname: String, lastname: String,
                             day: String, month: String, year: String, ccode: String, hash:String):
            Single<SendCellInfo.Response> =
        networkify(velviRenApi.sendCellInfo(phonenumber,
                firstname,
                lastname,
                day,
                month,
                year,
                ccode,
                ClientInfo.clientInfoPreRegistrationMap,
                hash),
            "sendCellInfo")
        
    /**
     * Unpacks the registration helper's data into the argument order the interface expects.
     */
    fun sendCellInfo(personalData: RegistrationNetworkHelper.PersonalData, birthday: RegistrationNetworkHelper.Birthday, hash:String):
            Single<SendCellInfo.Response> {
        return sendCellInfo(
            personalData.phoneNumber, personalData.firstName, personalData.lastName,
            birthday.day, birthday.month, birthday.year, personalData.cCode, hash)
    }

    fun analyzePhoneNumber(phoneNumber: String): Single<AnalyzePhoneNumber.Response> =
        networkify(velviRenApi.analyzePhoneNumber(phoneNumber, ClientInfo.userInfo),
                "analyzePhoneNumber")

    /**
     * Unlike sendCellInfo, this sends userInfo rather than the pre-registration map.
     */
    private fun register(phonenumber: String, verifycode: String, firstname: String,
                         lastname: String, day: String, month: String, year: String, ccode: String):
            Single<Register.Response> =
        networkify(velviRenApi.register(phonenumber, verifycode, firstname, lastname,
                day, month, year, ccode, ClientInfo.userInfo), "register")

    /**
     * verifyCode goes second, right after the phone number, in the private overload's argument
     * order.
     */
    fun register(personalData: RegistrationNetworkHelper.PersonalData, birthday: RegistrationNetworkHelper.Birthday, verifyCode: String):
            Single<Register.Response> {
        return register(
            personalData.phoneNumber, verifyCode, personalData.firstName, personalData.lastName,
            birthday.day, birthday.month, birthday.year, personalData.cCode)
    }

    /**
     * Sends the request's prepared body, not the request object itself.
     */
    fun sendContacts(request: SendContacts.Request): Single<SendContacts.Response> =
            networkify(velviRenApi.sendContacts(ClientInfo.userInfo, request.sendContactsBody),
                    "sendContacts (list)")

    /**
     * Uses the same endpoint as the list upload but sends the "no permission" marker in place of
     * contacts.
     */
    fun sendContacts(): Single<SendContacts.Response> =
            networkify(velviRenApi.sendContacts(ClientInfo.userInfo,
                    SendContacts.PermissionsRequest("no permission")),
                    "sendContacts (no permission)")

    /**
     * Same endpoint again with the "last" marker and an extra "1" argument passed straight to the
     * interface.
     */
    fun sendContactsLast(): Single<SendContacts.Response> =
            networkify(velviRenApi.sendContacts(ClientInfo.userInfo, "1",
                    SendContacts.PermissionsRequest("last")),
                    "sendContacts (last)")

    /**
     * Fields are passed one by one in the interface's order, after userInfo.
     */
    fun addVelviRen(request: AddVelviRen.Request): Single<AddVelviRen.Response> =
            networkify(velviRenApi.addVelviRen(ClientInfo.userInfo, request.phoneNumber, request.countryCode,
                    request.firstName, request.lastName, request.day, request.month, request.year, request.contactId),
                    "addVelviRen")

    fun editVelviRen(request: EditVelviRen.Request): Single<EditVelviRen.Response> =
            networkify(velviRenApi.editVelviRen(ClientInfo.userInfo, request.velviRenId, request.phoneNumber,
                    request.countryCode, request.firstName, request.lastName, request.day, request.month,
                    request.year, request.contactId),
                    "editVelviRen")

    /**
     * The response class itself is the result type here, so it must extend BaseResponse.
     */
    fun getInviteData(velvirenId: String): Single<GetInviteData> =
            networkify(velviRenApi.getInviteData(ClientInfo.userInfo, velvirenId), "getInviteData")

    /**
     * The requested id is written into the body before networkify, so the result carries it; if
     * the body is null the write is skipped and MissingBodyException follows.
     */
    fun getVelviRenInfo(velvirenId: String): Single<GetVelviRenInfo.Response> =
            networkify(velviRenApi.getVelviRenInfo(velvirenId, ClientInfo.userInfo)
                    .doOnSuccess { it.body()?.velvirenId = velvirenId }, "getVelviRenInfo")

    fun deleteVelviRen(velvirenId: String): Single<DeleteVelviRen.Response> =
            networkify(velviRenApi.deleteVelviRen(velvirenId, ClientInfo.userInfo), "deleteVelviRen")

    /**
     * isRecurring is sent as text, so true becomes "true"; everList is passed through as is.
     */
    fun addEvent(addEventRequest: AddEvent.Request): Single<AddEvent.Response> =
            networkify(velviRenApi.addEvent(ClientInfo.userInfo, addEventRequest.eventType, addEventRequest.name,
                    addEventRequest.day, addEventRequest.month, addEventRequest.year, addEventRequest.isRecurring.toString(),
                    addEventRequest.everList), "addEvent")

    /**
     * Same layout as addEvent, with eventid inserted after userInfo.
     */
    fun editEvent(editEventRequest: EditEvent.Request): Single<EditEvent.Response> =
            networkify(velviRenApi.editEvent(ClientInfo.userInfo, editEventRequest.eventid, editEventRequest.eventType,
                    editEventRequest.name, editEventRequest.day, editEventRequest.month, editEventRequest.year,
                    editEventRequest.isRecurring.toString(), editEventRequest.everList), "editEvent")

    fun deleteEvent(eventId: String): Single<DeleteEvent.Response> =
            networkify(velviRenApi.deleteEvent(ClientInfo.userInfo, eventId), "deleteEvent")


    /**
     * The group calls below pass userInfo last, unlike the event calls.
     */
    fun createGroup(groupName: String): Single<CreateGroup.Response> =
            networkify(velviRenApi.createGroup(groupName, ClientInfo.userInfo), "createGroup")

    fun addToGroup(groupId: String, velvirenId: String): Single<AddToGroup.Response> =
            networkify(velviRenApi.addToGroup(groupId, velvirenId, ClientInfo.userInfo), "addToGroup")

    fun deleteFromGroup(groupId: String, velvirenId: String): Single<DeleteFromGroup.Response> =
            networkify(velviRenApi.deleteFromGroup(groupId, velvirenId, ClientInfo.userInfo), "deleteFromGroup")

    fun deleteGroup(request: DeleteGroup.Request): Single<DeleteGroup.Response> =
            networkify(velviRenApi.deleteGroup(request.groupId, ClientInfo.userInfo), "deleteGroup")

    fun editGroup(request: EditGroup.Request): Single<EditGroup.Response> =
            networkify(velviRenApi.editGroup(request.groupId, request.groupname, ClientInfo.userInfo), "editGroup")

    fun leaveGroup(groupId: String): Single<LeaveGroup.Response> =
            networkify(velviRenApi.leaveGroup(groupId, ClientInfo.userInfo), "leaveGroup")

    /**
     * Adding and removing an admin share one endpoint and differ only in the ADD or REMOVE action.
     */
    fun addGroupAdmin(groupId: String, userId: Int): Single<EditGroupAdmin.Response> =
            networkify(velviRenApi.editGroupAdmin(groupId, userId, ADD, ClientInfo.userInfo), "addGroupAdmin")

    fun removeGroupAdmin(groupId: String, userId: Int): Single<EditGroupAdmin.Response> =
            networkify(velviRenApi.editGroupAdmin(groupId, userId, REMOVE, ClientInfo.userInfo), "removeGroupAdmin")

    /**
     * Declared for every uploaded file, whatever the file's actual format.
     */
    private const val IMAGE_PNG = "image/PNG"

    private const val WISHPIC = "wishpic"

    private const val PROFILEPIC = "profilepic"

    private const val ADD = "add"

    private const val REMOVE = "remove"

    /**
     * The form field is named by name and carries the file's own name; OkHttp reads the file when
     * the request is written, so it must still exist when the Single is subscribed.
     */
    private fun multipartBodyPartFromFile(fileToSend: File, name: String): MultipartBody.Part {
        val body = RequestBody.create(MediaType.parse(IMAGE_PNG), fileToSend)
        return MultipartBody.Part.createFormData(
            name,
            fileToSend.name,
            body
        )
    }

    /**
     * User id and code go both as separate form parts and inside userInfo; velvirenId names whose
     * picture this is.
     */
    fun sendProfilePic(profilePicFile: File, velvirenId: String): Single<ProfilePic.Response> {
        return networkify(velviRenApi.sendProfilePic(
            multipartBodyPartFromFile(
                profilePicFile,
                PROFILEPIC
            ),
            createRequestBody(ClientInfo.userId),
            createRequestBody(ClientInfo.userCode),
            createRequestBody(velvirenId),
            ClientInfo.userInfo
        ), "sendProfilePic")
    }

    /**
     * FORM media type, so each string arrives as a plain form field.
     */
    private fun createRequestBody(s: String): RequestBody {
        return RequestBody.create(MultipartBody.FORM, s)
    }

    /**
     * Same form fields as sendWishWithoutPic plus the picture part under WISHPIC.
     */
    fun sendWishPic(picFile: File, wishText: String, eventId: String): Single<SendWishPic.Response> =
            networkify(velviRenApi.sendWishPic(multipartBodyPartFromFile(picFile, WISHPIC),
                    createRequestBody(ClientInfo.userId), createRequestBody(ClientInfo.userCode),
                    createRequestBody(wishText), createRequestBody(eventId), ClientInfo.userInfo),
                    "sendWishPic")

    /**
     * No file part; the response type is shared with sendWishPic.
     */
    fun sendWishWithoutPic(wishText: String, eventId: String): Single<SendWishPic.Response> =
            networkify(velviRenApi.sendWishWithoutPic(createRequestBody(ClientInfo.userId),
                    createRequestBody(ClientInfo.userCode), createRequestBody(wishText),
                    createRequestBody(eventId), ClientInfo.userInfo), "sendWishWithoutPic")


    /**
     * The platform field is fixed to "android".
     */
    fun sendDeviceToken(token: String): Single<SendDeviceToken.Response> =
            networkify(velviRenApi.sendDeviceToken(token, "android", ClientInfo.userInfo), "sendDeviceToken")

    fun getEvent(eventId: String): Single<GetEvent.Response> =
            networkify(velviRenApi.getEvent(eventId, ClientInfo.userInfo), "getEvent")

    /**
     * userInfo comes first here, before the sender, wish and event ids.
     */
    fun getWish(fromUser: String, wishId: String, eventId: String): Single<GetWish.Response> =
            networkify(velviRenApi.getWish(ClientInfo.userInfo, fromUser, wishId, eventId), "getWish")

    fun deleteNotification(id: String): Single<DeleteNotification.Response> =
            networkify(velviRenApi.deleteNotification(ClientInfo.userInfo, id), "deleteNotification")


    /**
     * Reports a failed step with the phone, a result code and a message.
     */
    fun sendErrorInfo(phone: String, resultCode: String, message: String): Single<ErrorInfo.Response> =
            networkify(velviRenApi.sendErrorInfo(ClientInfo.userInfo, phone, resultCode, message),
                    "sendErrorInfo")

    /**
     * Fire and forget: the returned Disposable is dropped, which the lint suppression covers, and
     * errors are only logged.
     */
    @SuppressLint("CheckResult")
    fun sendDeviceInfo() {

        // Collected as pairs and then turned into a map; the keys are all distinct, so none is
        // lost.
        val dic = mutableListOf<Pair<String, String>>()
        dic += "manufacturer" to Build.MANUFACTURER
        dic += "model" to Build.MODEL
        // Joda's ISO text, including the device's time zone offset.
        dic += "time" to DateTime.now().toString()
        dic += "ip" to IpUtil.getMobileIPAddress().toString()
        dic += "os" to Build.VERSION.RELEASE
        // getMemoryInfo fills this object in place; totalMem is in bytes.
        val info = ActivityManager.MemoryInfo()
        val activityManager = App.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(info)
        dic += "memory" to info.totalMem.toString()

        // Goes through networkify, so it runs on io and returns to the main thread, and any status
        // exception ends in the log.
        networkify(velviRenApi.sendDeviceInfo(ClientInfo.userInfo, dic.toMap()), "sendDeviceInfo")
                .subscribe({}, { e -> e.log() })
    }

}

/*
 * Declares the server's HTTP endpoints as Retrofit annotations, which Retrofit turns into one
 * request per call when the interface is passed to its create method. Each method returns a Single
 * of the full Response, so an HTTP error status still arrives as a normal emission whose
 * isSuccessful() is false, while a connection or body-parsing failure makes the Single fail. All
 * but one call take a caller-built map of credentials or device data, which Retrofit appends entry
 * by entry as query parameters after or before the named fields, in argument order. Because each
 * path starts with a slash, it resolves from the host root of Config's base URL. Retrofit rejects
 * a null map, or a null key or value inside one, with an IllegalArgumentException, but silently
 * leaves out a single @Query or @Part whose argument is null.
 */
package com.velviren.app.network.http;

import android.support.annotation.NonNull;

import com.velviren.app.network.reqres.ReferralInfo;
import com.velviren.app.network.reqres.base.BaseResponse;
import com.velviren.app.network.reqres.contacts.AnalyzePhoneNumber;
import com.velviren.app.network.reqres.contacts.SendContacts;
import com.velviren.app.network.reqres.contacts.SendContactsBody;
import com.velviren.app.network.reqres.error.ErrorInfo;
import com.velviren.app.network.reqres.event.AddEvent;
import com.velviren.app.network.reqres.event.DeleteEvent;
import com.velviren.app.network.reqres.event.EditEvent;
import com.velviren.app.network.reqres.event.GetEvent;
import com.velviren.app.network.reqres.event.GetEvents;
import com.velviren.app.network.reqres.velviren.AddVelviRen;
import com.velviren.app.network.reqres.velviren.DeleteVelviRen;
import com.velviren.app.network.reqres.velviren.EditVelviRen;
import com.velviren.app.network.reqres.velviren.GetVelviRenInfo;
import com.velviren.app.network.reqres.velviren.GetEverMinders;
import com.velviren.app.network.reqres.velviren.GetInviteData;
import com.velviren.app.network.reqres.group.AddToGroup;
import com.velviren.app.network.reqres.group.CreateGroup;
import com.velviren.app.network.reqres.group.DeleteFromGroup;
import com.velviren.app.network.reqres.group.DeleteGroup;
import com.velviren.app.network.reqres.group.EditGroup;
import com.velviren.app.network.reqres.group.EditGroupAdmin;
import com.velviren.app.network.reqres.group.GetGroups;
import com.velviren.app.network.reqres.group.LeaveGroup;
import com.velviren.app.network.reqres.notification.DeleteNotification;
import com.velviren.app.network.reqres.notification.GetNotifications;
import com.velviren.app.network.reqres.notification.SendDeviceToken;
import com.velviren.app.network.reqres.registartion.GetCountryCodes;
import com.velviren.app.network.reqres.registartion.Register;
import com.velviren.app.network.reqres.registartion.SendCellInfo;
import com.velviren.app.network.reqres.user.ProfilePic;
import com.velviren.app.network.reqres.wish.GetWish;
import com.velviren.app.network.reqres.wish.SendWishPic;
import com.velviren.app.util.EventType;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface VelviRenApiInterface {

    /**
     * Sends every registration field as its own query parameter, then the deviceData entries. A
     * null field such as lastName drops that key from the URL entirely, while an empty string
     * sends it as lastname= with no value.
     */
    @GET("/register")
    Single<Response<Register.Response>> register(@Query("phonenumber") final String phone,
                                                 @Query("verifycode") final String verifyCode,
                                                 @Query("firstname") final String fName,
                                                 @Query("lastname") final String lName,
                                                 @Query("day") final String day,
                                                 @Query("month") final String month,
                                                 @Query("year") final String year,
                                                 @Query("ccode") final String cCode,
                                                 @QueryMap final Map<String,String> deviceData);

    /**
     * Sends nothing but the deviceData entries, so an empty map yields a bare request to
     * /getCountryCodes.
     */
    @GET("/getCountryCodes")
    Single<Response<GetCountryCodes.Response>> getCountryCodes(@QueryMap final Map<String,String> deviceData);

    /**
     * The server reads the "hashcode" key. If the argument is null, the key is not sent.
     */
    @GET("/sendCellInfo")
    Single<Response<SendCellInfo.Response>>  sendCellInfo(
            @Query("phonenumber") final String phoneNumber,
            @Query("firstname") final String firstName,
            @Query("lastname") final String lastName,
            @Query("day") final String day,
            @Query("month") final String month,
            @Query("year") final String year,
            @Query("ccode") final String countryCode,
            @QueryMap final Map<String, String> credentials,
            @Query("hashcode") final String hash);

    /**
     * Three overloads post to the same path and differ only in what they add. This one has
     * Retrofit's configured converter serialize a PermissionsRequest as the body, while the
     * credentials go into the query string.
     */
    @POST("/sendContacts")
    Single<Response<SendContacts.Response>> sendContacts(@QueryMap final Map<String,String> credentials,
                                                       @Body final SendContacts.PermissionsRequest permissionsRequest);

    @POST("/sendContacts")
    Single<Response<SendContacts.Response>> sendContacts(@QueryMap final Map<String,String> credentials,
                                                         @Body final SendContactsBody sendContactsBody);


    /**
     * Adds a samecontacts query parameter. Passing null omits it, which gives the same request as
     * the two-argument PermissionsRequest overload.
     */
    @POST("/sendContacts")
    Single<Response<SendContacts.Response>> sendContacts(@QueryMap final Map<String,String> credentials,
                                                            @Query("samecontacts") final String sameContacts,
                                                            @Body final SendContacts.PermissionsRequest permissionsRequest);

    /**
     * Sends only the credentials entries; no other argument shapes the request.
     */
    @GET("/getEverminders")
    Single<Response<GetEverMinders.Response>> getEverMinders(@QueryMap final Map<String, String> credentials);

    /**
     * The id goes out under the key everminderid, the same key used by the delete, info, edit,
     * profile-picture and group-membership calls. The body type is GetInviteData itself rather
     * than a nested Response class, matching the repository's Single<GetInviteData>.
     */
    @GET("/getInviteData")
    Single<Response<GetInviteData>> getInviteData(@QueryMap final Map<String, String> credentials,
                                                  @Query("everminderid") final String id);

    /**
     * Here everminderid is placed before the credentials in the query string, because Retrofit
     * applies parameters in argument order.
     */
    @GET("/deleteVelviren")
    Single<Response<DeleteVelviRen.Response>> deleteVelviRen(@Query("everminderid") final String id,
                                                               @QueryMap final Map<String, String> credentials);

    /**
     * Create and edit send the same fields. Edit also sends the velviren id.
     */
    @GET("/addVelviren")
    Single<Response<AddVelviRen.Response>> addVelviRen(@QueryMap final Map<String, String> credentials,
                                                              @Query("phonenumber") final String phoneNumber,
                                                              @Query("ccode") final String countrycode,
                                                              @Query("firstname") final String firstName,
                                                              @Query("lastname") final String lastName,
                                                              @Query("day") final String day,
                                                              @Query("month") final String month,
                                                              @Query("year") final String year,
                                                              @Query("contactid") final String contactId);

    /**
     * Puts everminderid right after the credentials and then sends the same fields as the add
     * call. A null field is dropped from the URL rather than sent empty, and an empty string must
     * be passed to send the key with no value.
     */
    @GET("/editVelviren")
    Single<Response<EditVelviRen.Response>> editVelviRen(@QueryMap final Map<String, String> credentials,
                                                              @Query("everminderid") final String id,
                                                              @Query("phonenumber") final String phoneNumber,
                                                              @Query("ccode") final String countrycode,
                                                              @Query("firstname") final String firstName,
                                                              @Query("lastname") final String lastName,
                                                              @Query("day") final String day,
                                                              @Query("month") final String month,
                                                              @Query("year") final String year,
                                                              @Query("contactid") final String contactId);

    /**
     * Retrofit sends this path exactly as written, capital G included, unlike the
     * lowercase-initial paths elsewhere.
     */
    @GET("/GetVelvirenInfo")
    Single<Response<GetVelviRenInfo.Response>> getVelviRenInfo(
            @Query("everminderid") final String id,
            @QueryMap final Map<String, String> credentials);

    @Multipart
    @POST("/profilepic")
    Single<Response<ProfilePic.Response>> sendProfilePic(
            @Part final MultipartBody.Part image,
            @Part("userid") final RequestBody userId,
            @Part("usercode") final RequestBody userCode,
            @Part("everminderid") final RequestBody velviRenId,
            @QueryMap final Map<String, String> credentials
    );

    /**
     * Retrofit's string converter turns eventType into its query value, by default its toString()
     * result. Recurring and everlist are plain strings whose format the caller must produce.
     */
    @GET("/addEvent")
    Single<Response<AddEvent.Response>> addEvent(@QueryMap final Map<String, String> credentials,
                                                 @Query("eventtype") final EventType eventType,
                                                 @Query("name") final String name,
                                                 @Query("day") final String day,
                                                 @Query("month") final String month,
                                                 @Query("year") final String year,
                                                 @Query("recurring") final String recurring,
                                                 @Query("everlist") final String everList);

    /**
     * Mirrors addEvent, with eventid inserted after the credentials. A null eventId drops that
     * key, leaving exactly the parameters of an add request sent to the edit path.
     */
    @GET("/editEvent")
    Single<Response<EditEvent.Response>> editEvent(@QueryMap final Map<String, String> credentials,
                                                   @Query("eventid") final String eventId,
                                                   @Query("eventtype") final EventType eventType,
                                                   @Query("name") final String name,
                                                   @Query("day") final String day,
                                                   @Query("month") final String month,
                                                   @Query("year") final String year,
                                                   @Query("recurring") final String recurring,
                                                   @Query("everlist") final String everList);

    /**
     * Only the credentials and eventid are sent.
     */
    @GET("/deleteEvent")
    Single<Response<DeleteEvent.Response>> deleteEvent(@QueryMap final Map<String, String> credentials,
            @Query("eventid") final String eventId);

    /**
     * Fetches a single event. Here eventid comes before the credentials, the reverse of
     * deleteEvent, which changes nothing but the parameter order.
     */
    @GET("/getEvent")
    Single<Response<GetEvent.Response>> getEvent(@Query("eventid") final String eventId,
                                                 @QueryMap final Map<String, String> credentials);

    /**
     * Sends only the credentials entries.
     */
    @GET("/getEvents")
    Single<Response<GetEvents.Response>> getEvents(@QueryMap final Map<String, String> credentials);

    /**
     * Sends only the credentials entries.
     */
    @GET("/getNotifications")
    Single<Response<GetNotifications.Response>> getNotifications(
            @QueryMap final Map<String, String> credentials);

    /**
     * Goes to the clearNotification path even though the method is named deleteNotification. The
     * notificationid key follows the credentials.
     */
    @GET("/clearNotification")
    Single<Response<DeleteNotification.Response>> deleteNotification(
            @QueryMap final Map<String, String> credentials,
            @Query("notificationid") String id);

    /**
     * Retrofit percent-encodes every value, so a message such as "timed out" appears in the URL as
     * timed%20out. Since there is no body, a long message lengthens the URL itself.
     */
    @GET("/sendErrorInfo")
    Single<Response<ErrorInfo.Response>> sendErrorInfo(@QueryMap final Map<String, String> credentials,
                                                   @Query("phone") String phone,
                                                   @Query("resultCode") String resultCode,
                                                   @Query("message") String message);

    /**
     * Sends only the credentials entries.
     */
    @GET("/getGroups")
    Single<Response<GetGroups.Response>> getGroups(@QueryMap final Map<String, String> credentials);

    /**
     * The title travels as groupname and is percent-encoded, so "Team A" is sent as Team%20A.
     */
    @GET("/createGroup")
    Single<Response<CreateGroup.Response>> createGroup(@Query("groupname") final String title,
                                                       @QueryMap final Map<String, String> credentials);

    /**
     * Because adminUserId is a primitive int, it is always sent as decimal text, for example 42
     * becomes adminuserid=42. groupId and status are strings and are omitted when null.
     */
    @GET("/editGroupAdmin")
    Single<Response<EditGroupAdmin.Response>> editGroupAdmin(@Query("groupid") String groupId,
                                                             @Query("adminuserid") int adminUserId,
                                                             @Query("status") String status,
                                                             @QueryMap final Map<String, String> credentials);

    /**
     * Sends groupid followed by the credentials.
     */
    @GET("/deleteGroup")
    Single<Response<DeleteGroup.Response>> deleteGroup(@Query("groupid") String groupId,
                                                       @QueryMap final Map<String, String> credentials);

    /**
     * Renames through groupname like createGroup, but keyed by groupid, which comes first in the
     * query.
     */
    @GET("/editGroup")
    Single<Response<EditGroup.Response>> editGroup(@Query("groupid") String groupId,
                                                       @Query("groupname") String title,
                                                       @QueryMap final Map<String, String> credentials);

    /**
     * Looks up a wish by three ids. Any id that is null is left out of the query, so the caller
     * can send only the ones it has.
     */
    @GET("/getWish")
    Single<Response<GetWish.Response>> getWish(@QueryMap final Map<String,String> credentials,
                                               @Query("fromuserid") final String fromUserId,
                                               @Query("wishid") final String wishId,
                                               @Query("eventid") final String eventId);


    /** Sends the device's properties together with the user's credentials. */
    @GET("/sendDeviceInfo") @NonNull Single<Response<BaseResponse>> sendDeviceInfo(
            @QueryMap final Map<String,String> credentials,
            @QueryMap final Map<String,String> deviceInfo);

    /**
     * Uses the same multipart layout as sendProfilePic, with wishtext and eventid text parts
     * alongside the caller-built image part.
     */
    @Multipart
    @POST("/sendWishPic")
    Single<Response<SendWishPic.Response>> sendWishPic(
            @Part final MultipartBody.Part image,
            @Part("userid") final RequestBody userId,
            @Part("usercode") final RequestBody userCode,
            @Part("wishtext") final RequestBody wishText,
            @Part("eventid") final RequestBody eventId,
            @QueryMap final Map<String, String> credentials
    );

    /**
     * Posts to the same path as sendWishPic with identical text parts but no image part, so the
     * two requests differ only in whether the body contains an image. Retrofit requires at least
     * one part on a multipart method, and the four text parts meet that.
     */
    @Multipart @POST("/sendWishPic")
    Single<Response<SendWishPic.Response>> sendWishWithoutPic(
            @Part("userid") final RequestBody userId,
            @Part("usercode") final RequestBody userCode,
            @Part("wishtext") final RequestBody wishText,
            @Part("eventid") final RequestBody eventId,
            @QueryMap final Map<String, String> credentials
    );

    /**
     * Sends the groupid and everminderid pair ahead of the credentials.
     */
    @GET("/addToGroup")
    Single<Response<AddToGroup.Response>> addToGroup(
            @Query("groupid") final String groupId,
            @Query("everminderid") final String velvirenId,
            @QueryMap final Map<String, String> credentials
    );

    /**
     * Sends the same groupid and everminderid pair as addToGroup, but to the deleteFromGroup path.
     */
    @GET("/deleteFromGroup")
    Single<Response<DeleteFromGroup.Response>> deleteFromGroup(@Query("groupid") String groupId,
                                                               @Query("everminderid") String velvirenId,
                                                               @QueryMap final Map<String,String> credentials);

    /**
     * Needs only groupid; unlike deleteFromGroup, no everminderid is sent.
     */
    @GET("/leaveGroup")
    Single<Response<LeaveGroup.Response>> leaveGroup(@Query("groupid") String groupId,
                                                     @QueryMap final Map<String,String> credentials);

    /**
     * Goes to the sendDeviceid path. The deviceid and type keys are placed before the credentials
     * entries, and a null deviceType drops its key.
     */
    @GET("/sendDeviceid")
    Single<Response<SendDeviceToken.Response>> sendDeviceToken(@Query("deviceid") final String deviceId,
                                                               @Query("type") final String deviceType,
                                                               @QueryMap final Map<String,String> credentials);

    /**
     * The phone number is percent-encoded, so a formatted number keeps its spaces and symbols only
     * in escaped form, for example "555 0100" becomes 555%200100.
     */
    @GET("/analyzePhoneNumber")
    Single<Response<AnalyzePhoneNumber.Response>> analyzePhoneNumber(@Query("phonenumber") final String phoneNumber,
                                                                      @QueryMap final Map<String,String> credentials);

    /**
     * This is the only call here without a query map: it sends just id, so it can be made with no
     * credentials or device data at hand. Like getInviteData, its body type is the class itself
     * rather than a nested Response.
     */
    @GET("/getReferralInfo")
    Single<Response<ReferralInfo>> getReferralInfo(@Query("id") final String id);

}

package com.velviren.app.data.velviren;

import android.support.annotation.NonNull;

import com.velviren.app.network.reqres.velviren.AddVelviRen;
import com.velviren.app.network.reqres.velviren.EditVelviRen;
import com.velviren.app.network.reqres.velviren.GetInviteData;
import com.velviren.app.network.reqres.user.ProfilePic;

import io.reactivex.Single;

import java.io.File;

/**
 * Asynchronous velviren operations; each call emits one result or fails with an error.
 */
public interface VelviRenRepositoryVelviRen {

    Single<AddVelviRen.Response> addVelviRen(final AddVelviRen.Request request);

    Single<EditVelviRen.Response> editVelviRen(final EditVelviRen.Request request);

    Single<GetInviteData> getInviteData(@NonNull final String id);

    Single deleteVelviRen(final String id);

    /**
     * Uploads the file as the contact picture for the given velviren.
     */
    Single<ProfilePic.Response> sendContactImage(final String velvirenId, final File image);

}

/*
 * Builds image addresses on the app's API host from an id or a filename by adding a folder prefix
 * and a .png suffix, and loads wish pictures into an ImageView with Glide.
 */
package com.velviren.app.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velviren.app.R;

public class AvatarPicHelper {

    private static final String PROFILES = "profiles/";
    private static final String PNG = ".png";
    private static final String WISHPIC = "wishpics/";

    public static String getPicFullUrl(String id) {
        // A null or empty id returns null instead of an address with no file name.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return "https://api.example:3001/" + PROFILES + id + PNG;
    }

    public static void setWishPic(Context context, ImageView imageView, @NonNull String filename) {
        String url = "https://api.example:3001/" + WISHPIC + filename + PNG;
        // dontAnimate shows the image without a fade, and the face drawable is displayed until
        // loading finishes.
        Glide.with(context).load(url)
                .dontAnimate()
                .placeholder(R.drawable.face)
                .into(imageView);
    }
}

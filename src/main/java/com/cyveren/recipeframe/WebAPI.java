/*
 * Builds each server request as a Protocol whose GET url is the server_url resource plus a path
 * and an encoded query. Every method hands alternating names and values to url, which appends them
 * in order. Only the tag search is cacheable; the others always fetch. Feedback, bind and unbind
 * read the userid from the UserInfo singleton, so they send whichever user is logged in when they
 * are called.
 */
package com.cyveren.recipeframe;

import android.content.Context;

import com.cyveren.easyrecipe.R;
import com.cyveren.lib.net.Protocol;
import com.cyveren.user.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One static method per server call. The server's address is the string resource server_url.
 */
public class WebAPI {

    /**
     * The url of path with the name and value pairs as its query; a null value is sent empty.
     */
    private static String url(Context context, String path, Object... params) {
        // No separator is added between the server_url text and path.
        StringBuilder builder = new StringBuilder(context.getString(R.string.server_url)).append(path);
        try {
            // params alternate name and value: ("q", "soup", "start", 0) gives ?q=soup&start=0.
            // Only values are URL-encoded; names are appended as they are.
            for (int i = 0; i < params.length; i += 2) {
                builder.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1].toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
        return builder.toString();
    }

    /**
     * Recipes whose title, tags or ingredients hold query; orderType 0 is newest first, 1 most
     * favoured first. Without forceRequest an identical earlier answer may be reused.
     */
    public static Protocol getTagSearchRecipes(Context context, boolean forceRequest,
            String query, int orderType, int start, int size) {
        // Cacheable: with forceRequest false an identical url returns the stored body; with true
        // it fetches and replaces the stored body.
        return new Protocol(url(context, "search", "q", query, "order", orderType, "start", start,
                "size", size), true, forceRequest);
    }

    public static Protocol getUserFavorites(Context context, String userid, int start, int size,
            String query) {
        // The filter query is the last value; a null query is sent as an empty "q=".
        return new Protocol(url(context, "favorites", "userid", userid, "start", start, "size",
                size, "q", query));
    }

    public static Protocol getAddFavorite(Context context, String userid, int cookId) {
        return new Protocol(url(context, "favorite/add", "userid", userid, "cook_id", cookId));
    }

    public static Protocol getCancelFavorite(Context context, String userid, int cookId) {
        return new Protocol(url(context, "favorite/cancel", "userid", userid, "cook_id", cookId));
    }

    public static Protocol getLogin(Context context, String name, String password) {
        return new Protocol(url(context, "login", "name", name, "password", password));
    }

    public static Protocol getFeedback(Context context, String content, String email) {
        // A logged-out user has a null userid, which url sends as an empty value.
        return new Protocol(url(context, "feedback", "userid", UserInfo.getInstance(context).userid,
                "content", content, "email", email));
    }

    /**
     * Binds the social account auid on channel to the logged-in user.
     */
    public static Protocol getBindSocial(Context context, String auid, String channel, String nick) {
        return new Protocol(url(context, "bind", "userid", UserInfo.getInstance(context).userid,
                "auid", auid, "channel", channel, "nick", nick));
    }

    public static Protocol getUnbindSocial(Context context, String auid, String channel) {
        return new Protocol(url(context, "unbind", "userid", UserInfo.getInstance(context).userid,
                "auid", auid, "channel", channel));
    }
}

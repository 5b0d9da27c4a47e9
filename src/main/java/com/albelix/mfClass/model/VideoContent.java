/*
 * Carries how a session's video or stream is reached. The package-private constructor reads it
 * field by field from JSON, and the no-argument constructor serves Parceler. Screens read the
 * getters, and getEventJson packs the content id, video type and open type into a new object for
 * the video-opened event.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/** The video or live stream of a session and how to open it. */
@Parcel
public class VideoContent {

    public static final String OPEN_TYPE_NATIVE_PLAYER = "NATIVE_PLAYER";
    public static final String OPEN_TYPE_WEB_VIEW = "WEB_VIEW";
    public static final String OPEN_TYPE_EXTERNAL_BROWSER = "EXTERNAL_BROWSER";
    public static final String OPEN_TYPE_SECURE_WEB_VIEW = "SECURE_WEB_VIEW";

    String contentId;
    String videoType;
    String appUrlAndroid;
    String playStoreURL;
    String webUrl;
    String webUrlOpenType;
    String linkLabel;
    String message;

    public VideoContent() {
    }

    VideoContent(JSONObject json) {
        contentId = json.optString("contentId", null);
        videoType = json.optString("videoType", null);
        appUrlAndroid = json.optString("appUrlAndroid", null);
        playStoreURL = json.optString("playStoreURL", null);
        webUrl = json.optString("webUrl", null);
        // Unlike the other fields, a missing open type becomes an empty string rather than null,
        // so getEventJson still writes an openType key.
        webUrlOpenType = json.optString("webUrlOpenType", "");
        linkLabel = json.optString("linkLabel", null);
        message = json.optString("message", null);
    }

    public String getContentId() {
        return contentId;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getAppUrlAndroid() {
        return appUrlAndroid;
    }

    public String getPlayStoreURL() {
        return playStoreURL;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getWebUrlOpenType() {
        return webUrlOpenType;
    }

    public String getLinkLabel() {
        return linkLabel;
    }

    public String getMessage() {
        return message;
    }

    /** The content as the video-opened event names it. */
    public JSONObject getEventJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null contentId or videoType leaves
            // that key out of the event object.
            json.put("contentId", contentId).put("videoType", videoType).put("openType", webUrlOpenType);
        } catch (Exception e) {
            // the three puts take strings
        }
        return json;
    }
}

/*
 * Holds one article read from a news list entry, plus the values screens derive from it: a
 * thumbnail that falls back to the main image, the CSS path and the share text.
 */
package com.albelix.news;

import com.albelix.utils.DateUtils;

import org.json.JSONObject;
import org.parceler.Parcel;

import java.util.Date;

/**
 * One news article.
 */
@Parcel
public class News {

    String id;
    String title;
    String body;
    String imageUrl;
    String thumbImageUrl;
    boolean featuredImageAuto;
    Date publishDate;
    String url;
    String newsBaseUrl;
    String defaultCssUrl;

    public News() {
    }

    /**
     * id and title are required, because getString throws when either is missing; NewsListRequest
     * then skips this entry.
     */
    public News(JSONObject data) throws Exception {
        id = data.getString("id");
        title = data.getString("title");
        body = data.optString("body", null);
        imageUrl = data.optString("imageUrl", null);
        thumbImageUrl = data.optString("thumbImageUrl", imageUrl);
        // True when the feed asks for it, or when there is no image URL at all.
        featuredImageAuto = data.optBoolean("featuredImageAuto", false) || imageUrl == null;
        publishDate = DateUtils.parseISO8601(data.optString("publishDate"));
        url = data.optString("url", null);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public boolean getFeaturedImageAuto() {
        return featuredImageAuto;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public String getUrl() {
        return url;
    }

    public void setNewsBaseUrl(String newsBaseUrl) {
        this.newsBaseUrl = newsBaseUrl;
    }

    /** The style sheet of the article's body: the news base URL and the default CSS path. */
    public String getCssPath() {
        if (defaultCssUrl == null) {
            return null;
        }
        // The two parts are joined with no separator, so base "/news" and path "/style.css" give
        // "/news/style.css".
        return newsBaseUrl == null ? defaultCssUrl : newsBaseUrl + defaultCssUrl;
    }

    public String getShareSubject() {
        return title;
    }

    public String getShareBody() {
        // A title "Open day" with a url gives the two on separate lines; without a url, the body
        // is the title alone.
        return url == null ? title : title + "\n" + url;
    }
}

package com.albelix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.AppTest;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.module.Module;
import com.albelix.utils.DateUtils;
import com.albelix.utils.FlashMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class NewsTest extends AppTest {

    @Override
    protected JSONObject data() throws Exception {
        // Both articles belong to module 7. Article 43 has its imageUrl removed after creation so
        // the screens' no-image path can be exercised.
        JSONArray news = new JSONArray()
                .put(article("42", "Pool reopens", "<p>The pool is open again.</p>"))
                .put(article("43", "New classes", "<p>See <a href='contrast://news/42'>the pool</a>.</p>"));
        news.getJSONObject(1).remove("imageUrl");
        // The detail screen is expected to join newsConfig's baseUrl and defaultCssUrl into the
        // stylesheet link asserted in articleByIdRendersTemplateAndLogsTheView.
        return new JSONObject().put("news", news)
                .put("newsConfig", new JSONObject().put("baseUrl", "http://cdn.test").put("defaultCssUrl", "/news.css"));
    }

    /**
     * Every article shares the module id and publish date; the image and web URLs are built from
     * the id.
     */
    private static JSONObject article(String id, String title, String body) throws Exception {
        return new JSONObject().put("id", id).put("moduleId", "7").put("title", title).put("body", body)
                .put("imageUrl", "http://127.0.0.1:1/" + id + ".png").put("publishDate", "2026-03-04T10:15:00.000Z")
                .put("url", "http://club.test/news/" + id);
    }

    /**
     * With only an id extra, the detail screen must fetch the article itself, unlike the parcelled
     * path used from the list.
     */
    private Intent openById(String id) {
        return new Intent(app, NewsDetailActivity.class).putExtra("detail_view_article_id", id);
    }

    @Test
    public void listShowsTheModuleArticlesInItsLayoutAndATapOpensTheParcelledArticle() throws Exception {
        // param1 selects the list's card layout; with CARD_VIEW_OVERLAY the title is expected in
        // white.
        Module module = Module.fromJSON(new JSONObject().put("id", 7).put("name", "News").put("type", "NEWS").put("param1", "CARD_VIEW_OVERLAY"));
        Intent intent = new Intent(app, NewsListViewActivity.class).putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, module));
        NewsListViewActivity activity = Robolectric.buildActivity(NewsListViewActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Articles arrive asynchronously, so the test polls until both rows are in the adapter.
        waitFor("articles", () -> list.getAdapter().getItemCount() == 2);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView title = row.findViewById(R.id.title);
        assertEquals("Pool reopens", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals("News", activity.getSupportActionBar().getTitle());

        // The request count is taken before the tap so that only later requests are checked: the
        // detail screen must use the parcelled article and must not call /news/item.
        int requests = backend.requests.size();
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        assertEquals("Pool reopens", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("News", detail.getModule().getName());
        assertFalse(backend.requests.subList(requests, backend.requests.size()).toString().contains("/news/item"));
        // Rebinding row 0's holder with position 1, which has no image, must clear the red
        // drawable, so a recycled row does not keep a stale picture.
        ImageView thumbnail = row.findViewById(R.id.image);
        thumbnail.setImageDrawable(new ColorDrawable(Color.RED));
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertNull(thumbnail.getDrawable());

        // Position 1 is article 43; when it is opened from its parcel, the detail screen hides the
        // featured image.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        NewsDetailActivity noImage = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("New classes", ((TextView) noImage.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, noImage.findViewById(R.id.featured_image).getVisibility());
    }

    @Test
    public void articleByIdRendersTemplateAndLogsTheView() throws Exception {
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, openById("42")).setup().get();
        TextView title = activity.findViewById(R.id.title);
        // The fetch is asynchronous; an empty title means the article has not yet been bound.
        waitFor("article", () -> title.getText().length() > 0);
        assertEquals("Pool reopens", title.getText().toString());
        // The expected date comes from the same DateUtils conversion, so the assertion does not
        // depend on the machine's time zone.
        assertEquals(DateUtils.getLocalDateTimeString(DateUtils.parseISO8601("2026-03-04T10:15:00.000Z")),
                ((TextView) activity.findViewById(R.id.date)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.featured_image).getVisibility());
        WebView webView = activity.findViewById(R.id.content);
        // The body is loaded into the WebView with the backend URL as its base. The template's
        // [BODY] placeholder must be replaced, and the stylesheet link must be built from
        // newsConfig.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(backend.url(), loaded.baseUrl);
        assertTrue(loaded.data.contains("href=\"http://cdn.test/news.css\""));
        assertTrue(loaded.data.contains("<p>The pool is open again.</p>"));
        assertFalse(loaded.data.contains("[BODY]"));

        // Exactly one view-success event is expected. It carries the article id, the title, and
        // the item URL that was fetched.
        waitFor("view event", () -> backend.events("NEWS_ARTICLE_VIEW_SUCCESS").size() == 1);
        JSONObject event = backend.events("NEWS_ARTICLE_VIEW_SUCCESS").get(0);
        assertEquals("42", event.getJSONObject("header").getString("sourceId"));
        assertEquals("Pool reopens", event.getJSONObject("body").getString("newsArticleName"));
        assertEquals(backend.url() + "/news/item/42", event.getJSONObject("api").getString("url"));
    }

    @Test
    public void unknownIdShowsTheLocalizedNotFoundMessageAndLogsTheFailure() throws Exception {
        // Id 99 is not in the seeded data, so the fetch fails.
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, openById("99")).setup().get();
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        waitFor("flash message", () -> flash.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.NEWS_DETAIL_404_ERROR_TITLE),
                ((TextView) flash.findViewById(R.id.flash_message_title)).getText().toString());
        assertEquals(app.getString(R.string.NEWS_DETAIL_404_ERROR_DESCRIPTION),
                ((TextView) flash.findViewById(R.id.flash_message_subtitle)).getText().toString());
        waitFor("failure event", () -> backend.events("NEWS_ARTICLE_VIEW_FAILURE").size() == 1);
        // The failure event must carry error code 1008 in its api section.
        assertEquals(1008, backend.events("NEWS_ARTICLE_VIEW_FAILURE").get(0).getJSONObject("api").getInt("errorCode"));
    }

    @Test
    public void neitherArticleNorIdLoadsNothing() throws Exception {
        // With neither a parcelled article nor an id extra, the screen is set up without any news
        // request.
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class).setup().get();
        // A fixed wait gives any asynchronous request time to reach the backend before the test
        // asserts that none was made.
        Thread.sleep(200);
        assertTrue(backend.requests.toString(), backend.requests.stream().noneMatch(r -> r.contains("/news/")));
        // Written as assertNull on a string, so a visible share item fails the test.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.share_button).isVisible() ? "visible" : null);
    }

    @Test
    public void shareSendsTheArticleToAChooserAndLogsIt() throws Exception {
        // An active club is set first because the share log is expected to carry its id, 3, as
        // clubId.
        Config.getInstance().setActiveClub(new Club(new JSONObject().put("id", "3").put("name", "Club")));
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, openById("42")).setup();
        NewsDetailActivity activity = controller.get();
        // The share item becomes visible only once the article has loaded.
        waitFor("share button", () -> shadowOf(activity).getOptionsMenu().findItem(R.id.share_button).isVisible());
        shadowOf(activity).clickMenuItem(R.id.share_button);

        // The share is wrapped in a chooser; the inner send intent carries the title as subject
        // and the article URL inside the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Pool reopens", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://club.test/news/42"));
        // Sharing produces both an analytics event and a separate SHARE log entry. Both are sent
        // asynchronously, so each is polled for.
        waitFor("share event", () -> backend.events("NEWS_ARTICLE_SHARE_SUCCESS").size() == 1);
        waitFor("share log", () -> backend.logs.stream().anyMatch(l -> "SHARE".equals(l.optString("eventType"))));
        JSONObject log = backend.logs.stream().filter(l -> "SHARE".equals(l.optString("eventType"))).findFirst().get();
        assertEquals(3, log.getInt("clubId"));
        assertEquals("NEWS_ARTICLE", log.getString("itemType"));
    }

    @Test
    public void aDeepLinkInTheBodyOpensTheAppScreenNotTheWebView() throws Exception {
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, openById("43")).setup().get();
        TextView title = activity.findViewById(R.id.title);
        waitFor("article", () -> title.getText().length() > 0);
        assertEquals("New classes", title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.featured_image).getVisibility());
        WebView webView = activity.findViewById(R.id.content);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("the pool</a>"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "contrast://news/42"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("detail_view_article_id"));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://club.test/"));
        assertNotNull(activity);
    }
}

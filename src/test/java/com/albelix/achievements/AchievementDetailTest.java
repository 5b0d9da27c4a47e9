/*
 * Robolectric tests of AchievementDetailActivity against the test backend. The backend is seeded
 * with one achievement of member m1, which has an image, a progress of 64.5 and two split rows,
 * plus one achievement of member m2. The tests cover opening the screen without an id and by deep
 * link, how the loaded fields and rows are shown, a pull-to-refresh reload, the error snackbar for
 * unknown, foreign or unreachable data, and the toolbar's placement and icon tint across pause and
 * resume.
 */
package com.albelix.achievements;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.AppTest;
import com.albelix.achievements.presentation.AchievementDetailActivity;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.R;
import com.albelix.utils.DateUtils;
import com.albelix.utils.MFStyle;
import com.albelix.views.MFToolbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

public class AchievementDetailTest extends AppTest {

    /**
     * Kept in a field so the reload test can change the stored badge after the first load and see
     * the new values.
     */
    private JSONObject badge;

    @Override
    protected JSONObject data() throws Exception {
        // A real 8 by 8 PNG on disk gives the activity an image path to load. The file is deleted
        // when the JVM exits.
        File image = File.createTempFile("badge", ".png");
        image.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        // Two split rows at 50 and 100 percent; the tests check the first row in detail.
        JSONArray rows = new JSONArray().put(row("Classes", 50, "5 of 10")).put(row("Swims", 100, "3 of 3"));
        badge = new JSONObject().put("id", "7").put("memberId", "m1").put("name", "Early bird")
                .put("description", "Train before eight").put("image", image.getAbsolutePath())
                .put("achievedDate", "2026-03-04T10:15:00.000Z").put("progress", 64.5)
                .put("progressBarSubTitle", "13 visits to go")
                .put("progressSplit", new JSONObject().put("title", "Your visits").put("progressBarDetail", rows));
        // Id 8 belongs to m2 and is used to check that another member's achievement is not shown.
        return new JSONObject().put("achievements", new JSONArray().put(badge)
                .put(new JSONObject().put("id", "8").put("memberId", "m2").put("name", "Not mine")));
    }

    private static JSONObject row(String label, int progress, String progressLabel) throws Exception {
        return new JSONObject().put("label", label).put("progress", progress).put("progressLabel", progressLabel);
    }

    @Before
    public void signIn() throws Exception {
        // Runs after AppTest's startBackend, because JUnit runs a superclass's @Before methods
        // first. It makes m1 the current user, so achievement 7 is theirs.
        Config.getInstance().setCurrentUser(new AppUser(new JSONObject().put("memberId", "m1")));
    }

    private ActivityController<AchievementDetailActivity> open(String id) {
        // The achievement id travels in this extra.
        Intent intent = new Intent(app, AchievementDetailActivity.class).putExtra("detail_view_article_id", id);
        return Robolectric.buildActivity(AchievementDetailActivity.class, intent).setup();
    }

    /**
     * Waits until the title has text, then moves the looper clock on 1.1 s so anything posted with
     * a delay up to that has run before the rows are read.
     */
    private LinearLayout loaded(AchievementDetailActivity activity) throws Exception {
        waitFor("badge", () -> text(activity.getWindow().getDecorView(), R.id.title).length() > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        return activity.findViewById(R.id.splitProgressList);
    }

    @Test
    public void aDeepLinkShowsTheBadgeAndNoIdRequestsNothing() throws Exception {
        // Built with no intent extras. The 200 ms sleep gives any background request time to reach
        // the backend before the check.
        AchievementDetailActivity empty = Robolectric.buildActivity(AchievementDetailActivity.class).setup().get();
        Thread.sleep(200);
        assertTrue(backend.requests.toString(), backend.requests.stream().noneMatch(r -> r.contains("/achievements")));
        assertEquals(View.GONE, empty.findViewById(R.id.progressContainer).getVisibility());

        // The deep link's id 7 starts a new activity, which the test builds from the recorded
        // intent.
        empty.openDeepLink("contrast://achievement/7");
        Intent next = shadowOf(empty).getNextStartedActivity();
        AchievementDetailActivity activity = Robolectric.buildActivity(AchievementDetailActivity.class, next).setup().get();
        LinearLayout rows = loaded(activity);
        View root = activity.getWindow().getDecorView();
        assertEquals("Early bird", text(root, R.id.title));
        assertEquals("Train before eight", text(root, R.id.subTitle));
        // The expected date is formed with the same helpers the screen uses, so the check holds in
        // any time zone.
        assertEquals(DateUtils.getLocalDateTimeString(DateUtils.parseISO8601("2026-03-04T10:15:00.000Z")), text(root, R.id.achievedDate));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.achievedDate).getVisibility());
        waitFor("badge image", () -> ((ImageView) activity.findViewById(R.id.imageView)).getDrawable() != null);
        // The bar shows 64.5 as 64 and the label shows "64%", with the fraction dropped.
        assertEquals(64, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("64%", text(root, R.id.progressLabel));
        assertEquals("13 visits to go", text(root, R.id.progressBarSubTitle));
        assertEquals("Your visits", text(root, R.id.splitProgressTitleLabel));

        assertEquals(2, rows.getChildCount());
        LinearLayout row = (LinearLayout) rows.getChildAt(0);
        TextView label = (TextView) row.getChildAt(0);
        assertEquals("Classes", label.getText().toString());
        // The label has weight 2 and the bar column weight 1, so they take two thirds and one
        // third of the row width.
        assertEquals(2f, ((LinearLayout.LayoutParams) label.getLayoutParams()).weight, 0);
        LinearLayout column = (LinearLayout) row.getChildAt(1);
        assertEquals(1f, ((LinearLayout.LayoutParams) column.getLayoutParams()).weight, 0);
        ProgressBar bar = (ProgressBar) column.getChildAt(0);
        assertEquals(50, bar.getProgress());
        assertEquals(MFStyle.getInstance().getAccentColor(), bar.getProgressTintList().getDefaultColor());
        TextView progressLabel = (TextView) column.getChildAt(1);
        assertEquals("5 of 10", progressLabel.getText().toString());
        // The row's progress text is end-aligned under its bar.
        assertEquals(View.TEXT_ALIGNMENT_TEXT_END, progressLabel.getTextAlignment());
    }

    @Test
    public void pullToRefreshLoadsAgainWithoutDuplicatingRows() throws Exception {
        AchievementDetailActivity activity = open("7").get();
        LinearLayout rows = loaded(activity);
        assertFalse(activity.isProgressWheelShown());
        // Changes the stored badge so the reload returns different values.
        badge.put("progress", 80).put("name", "Early bird II");

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the mListener
        // field and the test calls onRefresh itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The pull indicator turns off at once, and the activity's progress wheel shows instead
        // until the reload ends.
        assertFalse(swipe.isRefreshing());
        assertTrue(activity.isProgressWheelShown());

        waitFor("reload", () -> text(activity.getWindow().getDecorView(), R.id.title).equals("Early bird II"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(activity.isProgressWheelShown());
        // Still two rows after the reload, so the old rows were replaced, not appended to.
        assertEquals(2, rows.getChildCount());
        assertEquals(80, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("80%", text(activity.getWindow().getDecorView(), R.id.progressLabel));
    }

    @Test
    public void anUnknownIdOrTheServerDownShowsTheErrorInASnackbar() throws Exception {
        // "99" does not exist, "8" belongs to another member, and "down" stops the backend and
        // opens 7.
        for (String id : new String[]{"99", "8", "down"}) {
            if (id.equals("down")) {
                backend.stop();
            }
            AchievementDetailActivity activity = open(id.equals("down") ? "7" : id).get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            waitFor("snackbar " + id, () -> content.findViewById(com.google.android.material.R.id.snackbar_text) != null);
            // Unknown and foreign ids both expect "No achievement <id>"; a stopped server expects
            // the app's default network message.
            String expected = id.equals("down") ? app.getString(com.albelix.contrast.R.string.default_network_error_message)
                    : "No achievement " + id;
            assertEquals(expected, text(content, com.google.android.material.R.id.snackbar_text));
            assertFalse(activity.isProgressWheelShown());
            // No achievement data reaches the screen, so the title stays empty.
            assertEquals("", text(content, R.id.title));
        }
    }

    @Test
    public void theTransparentBarSitsBelowTheStatusBarWithAGreyHomeButtonOnResume() throws Exception {
        ActivityController<AchievementDetailActivity> controller = open("7");
        AchievementDetailActivity activity = controller.get();
        // The system status bar height, looked up the same way as getStatusBarHeight. It must be
        // non-zero for the margin check to mean anything.
        int statusBar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        View parent = activity.findViewById(R.id.toolbarParent);
        assertEquals(statusBar, ((ViewGroup.MarginLayoutParams) parent.getLayoutParams()).topMargin);
        assertEquals("", activity.getSupportActionBar().getTitle());
        MFToolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar background is a fully transparent colour drawable.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) toolbar.getBackground()).getColor());

        // An SRC_ATOP grey filter for the checks below, which compare filters with equals.
        PorterDuffColorFilter grey = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals(grey, toolbar.getNavigationIcon().getColorFilter());
        // While the activity is paused, updateActionBar gives the home icon a filter other than
        // grey. Resuming must apply grey again.
        controller.pause();
        activity.updateActionBar();
        assertFalse(grey.equals(toolbar.getNavigationIcon().getColorFilter()));
        controller.resume();
        assertEquals(grey, toolbar.getNavigationIcon().getColorFilter());
    }
}

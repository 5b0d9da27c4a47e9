/*
 * The app's start (README): the backend stand-in with stubs/backend/data/sample-data.json, the
 * settings pointed at it, MainActivity launched under Robolectric (which stands in for the
 * device), and what the home screen shows printed to stdout. Its name keeps it out of `mvn test`.
 */
package com.albelix.backend;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albelix.contrast.R;
import com.albelix.home.MainActivity;
import com.albelix.myfitapplib.Preferences;
import com.albelix.utils.FlashMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        JSONObject data;
        try (InputStream in = AppStart.class.getResourceAsStream("/sample-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Backend backend = Backend.start(data);
        try {
            Preferences.setActiveHost(RuntimeEnvironment.getApplication(), backend.url());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            ViewGroup rows = activity.findViewById(R.id.home_tiles);
            FlashMessage flash = activity.findViewById(R.id.flash_message);
            long deadline = System.currentTimeMillis() + 30000;
            while (activity.isProgressWheelShown() || (rows.getChildCount() == 0 && flash.getVisibility() != View.VISIBLE)) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("the home screen did not load from " + backend.url());
                }
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
            StringBuilder screen = new StringBuilder("\n===== Contrast, home screen (backend stand-in at ")
                    .append(backend.url()).append(") =====\n")
                    .append("Title: ").append(activity.getSupportActionBar().getTitle()).append('\n');
            for (int r = 0; r < rows.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(r);
                screen.append("  ");
                for (int t = 0; t < row.getChildCount(); t++) {
                    screen.append("[ ").append(((TextView) row.getChildAt(t)).getText()).append(" ] ");
                }
                screen.append('\n');
            }
            if (flash.getVisibility() == View.VISIBLE) {
                screen.append("Message: ").append(text(flash, R.id.flash_message_title)).append(" - ")
                        .append(text(flash, R.id.flash_message_subtitle)).append(" [").append(text(flash, R.id.flash_message_button)).append("]\n");
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                screen.append("Dialog: ").append(shadowOf(dialog).getTitle()).append(" - ").append(shadowOf(dialog).getMessage()).append('\n');
            }
            System.out.println(screen);
        } finally {
            backend.stop();
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

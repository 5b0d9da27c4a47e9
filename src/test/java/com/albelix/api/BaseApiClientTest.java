/*
 * Checks how a BaseApiClient request reports failure through its listener as an MFResponseError,
 * for three cases: a host that cannot be reached, a server error body carrying an id and texts,
 * and a body that is not JSON. Each test builds its listener with errorInto, which stores the
 * delivered error in an AtomicReference. It then passes the request and that reference to fail,
 * which fires the request and polls until the reference is filled. The app context and the backend
 * stub come from AppTest.
 */
package com.albelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.albelix.AppTest;
import com.albelix.contrast.R;
import com.albelix.myfitapplib.Preferences;
import com.albelix.news.NewsArticleRequest;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class BaseApiClientTest extends AppTest {

    /**
     * Fires the request, then polls with waitFor until the listener has stored an error. A
     * successful answer never sets the reference, so the condition never holds for a request that
     * succeeds.
     */
    private MFResponseError fail(BaseApiClient request, AtomicReference<MFResponseError> got) throws Exception {
        request.fire();
        waitFor("error", () -> got.get() != null);
        return got.get();
    }

    /**
     * Success answers are ignored and the listener only records the error it is handed, so the
     * reference stays null unless the request fails.
     */
    private static BaseApiClient.Listener errorInto(final AtomicReference<MFResponseError> got) {
        return new BaseApiClient.Listener<Object>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, Object response) {
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                got.set(error);
            }
        };
    }

    @Test
    public void anUnreachableServerIsANetworkErrorWithTheRequestsTexts() throws Exception {
        // Points the active host at a local port that the test expects to refuse connections, so
        // the request fails before any answer arrives and the request's own default texts are
        // used.
        Preferences.setActiveHost(app, "http://127.0.0.1:1");
        AtomicReference<MFResponseError> got = new AtomicReference<>();
        NewsArticleRequest request = new NewsArticleRequest(errorInto(got), "42");
        MFResponseError error = fail(request, got);
        assertEquals(BaseApiClient.ERROR_NETWORK, error.getCode());
        assertEquals(app.getString(R.string.club_search_default_error_message_title), error.getTitle());
        assertEquals(app.getString(R.string.default_unknown_error_message), error.getDescription());
        // The request keeps the very instance it passed to the listener, not a copy.
        assertSame(request.getError(), error);
    }

    @Test
    public void anErrorAnswerGivesItsIdTitleAndDescription() throws Exception {
        // The reply has HTTP status 200 yet still fails: the code 1006 and both texts come from
        // the error body, so status alone does not mean success.
        backend.route("/broken", (b, r) -> com.albelix.backend.Backend.Reply.error(200, 1006, "Club closed", "Come back later"));
        AtomicReference<MFResponseError> got = new AtomicReference<>();
        MFResponseError error = fail(new MFBaseRequest(backend.url() + "/broken", errorInto(got)), got);
        assertEquals(1006, error.getCode());
        assertEquals("Club closed", error.getTitle());
        assertEquals("Come back later", error.getDescription());
    }

    @Test
    public void anAnswerThatIsNotJsonIsAnUnknownError() throws Exception {
        // A 200 reply whose body cannot be parsed as JSON maps to ERROR_UNKNOWN rather than
        // ERROR_NETWORK.
        backend.route("/text", (b, r) -> new com.albelix.backend.Backend.Reply(200, "not json"));
        AtomicReference<MFResponseError> got = new AtomicReference<>();
        assertEquals(BaseApiClient.ERROR_UNKNOWN, fail(new MFBaseRequest(backend.url() + "/text", errorInto(got)), got).getCode());
    }
}

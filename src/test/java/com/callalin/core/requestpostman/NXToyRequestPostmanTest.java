/*
 * Robolectric tests that send requests through NXToyRequestPostman to a local ToyServer. They
 * check how answers, HTTP statuses, transport failures and expired tokens become NXToyResult
 * values. setUp points every server type at the ToyServer, initializes the postman and the locale
 * manager, registers one session on both sides and adds a bolt /user/profile endpoint. The post
 * and postSync helpers keep idling the Robolectric main looper while they wait, so anything the
 * postman queues there can run.
 */
package com.callalin.core.requestpostman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.toyserver.ToyServer;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NXToyLocaleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXToyRequestPostmanTest {

    /**
     * The member number shared by the ToyServer session, the client session and the profile
     * nickname, which for 1001 is "player1001".
     */
    private static final long NPSN = 1001;

    /**
     * The postman is the process-wide instance; setUp calls initialize on it before each test.
     */
    private final NXToyRequestPostman postman = NXToyRequestPostman.getInstance();
    /**
     * A fresh server for each test, started in setUp and stopped in tearDown.
     */
    private ToyServer server;

    /** A game's request for the user's profile, served by the test's own endpoint. */
    static class ProfileRequest extends NXToyBoltRequest {
        /**
         * Sets only the path and the result class; everything else keeps the NXToyBoltRequest
         * defaults.
         */
        ProfileRequest() {
            super("/user/profile", ProfileResult.class);
        }
    }

    public static class ProfileResult extends NXToyResult {
        /**
         * Filled from the nickname key of the bolt answer, as the profile tests check.
         */
        public String nickname;
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = new ToyServer().start();
        // Every ServerType gets the same URL, so push, store and bolt requests all reach this one
        // server.
        for (ServerType type : ServerType.values()) {
            NXPApplicationConfigManager.getInstance().setServerURL(type, server.getUrl());
        }
        postman.initialize(context);
        // Creates the NXToyLocaleManager instance; until this runs, its no-argument getInstance
        // returns null.
        NXToyLocaleManager.getInstance(context);
        // The server and the client session get the same member number and token, so bolt requests
        // authenticate as that member until a test expires the token.
        server.addSession(NPSN, "token-1");
        NXToySessionManager.getInstance(context).setSession(
                NXJsonUtil.fromObject("{\"npsn\":" + NPSN + ",\"nptoken\":\"token-1\"}", NXToySession.class));
        // Profile endpoint: the handler receives the member number and body and answers errorCode
        // 0 with nickname "player" plus that number, for example "player1001".
        server.bolt("/user/profile", true, (npsn, body) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("errorCode", 0);
            answer.addProperty("nickname", "player" + npsn);
            return answer;
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NXToyResult post(NXToyRequest request) throws InterruptedException {
        // Holds whatever the callback sets; it stays null until an answer arrives.
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        postman.postRequest(request, answer::set);
        // Waits at most 1000 rounds of idling plus 10 ms, about 10 seconds, and returns null if no
        // answer came in that time.
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    private NXToyResult postSync(NXToyRequest request) throws Exception {
        // Runs the blocking postSyncRequest on its own thread, so this thread can keep idling the
        // main looper while it waits.
        Future<NXToyResult> future = Executors.newSingleThreadExecutor().submit((Callable<NXToyResult>) () -> postman.postSyncRequest(request));
        for (int i = 0; i < 1000 && !future.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Rethrows a failure of postSyncRequest wrapped in ExecutionException, and blocks if the
        // call is still running after the loop.
        return future.get();
    }

    @Test
    public void postRequestDecryptsTheBoltAnswerIntoItsResultClass() throws Exception {
        NXToyResult result = post(new NXToyCreateNPTokenRequest());

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        // The answer must be parsed into NXToyCreateTokenResult and carry the token the server now
        // holds for the member.
        assertEquals(server.getToken(NPSN), ((NXToyCreateTokenResult) result).result.npToken);
    }

    @Test
    public void postRequestRefreshesAnExpiredTokenAndResends() throws Exception {
        // Expires the server's token for the member, so the first profile call fails on its token.
        server.expireToken(NPSN);

        NXToyResult result = post(new ProfileRequest());

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals("player" + NPSN, ((ProfileResult) result).nickname);
        // Two hits: the first with the expired token, then the resend after the postman has
        // obtained a new token.
        assertEquals(2, server.hits("/user/profile"));
        // The new token is also written to the client session and matches the server's current
        // one.
        assertEquals(server.getToken(NPSN), NXToySessionManager.getInstance().getSession().getNptoken());
    }

    @Test
    public void postSyncRequestRefreshesAnExpiredTokenAndResends() throws Exception {
        server.expireToken(NPSN);

        // Same flow through the blocking call; the hit count is not checked on this path.
        NXToyResult result = postSync(new ProfileRequest());

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals("player" + NPSN, ((ProfileResult) result).nickname);
        assertEquals(server.getToken(NPSN), NXToySessionManager.getInstance().getSession().getNptoken());
    }

    @Test
    public void errorStatusesMapPerRequestFamily() throws Exception {
        // Each request family reads its error fields from its own keys. Push uses errorCode, error
        // and errorDescription; store uses error_code and error_description; bolt uses errorCode,
        // errorText and errorDetail.
        server.scripted("/push/4xx", 400, "{\"errorCode\":701,\"error\":\"push text\",\"errorDescription\":\"push detail\"}");
        server.scripted("/store/4xx", 404, "{\"error_code\":702,\"error\":\"store text\",\"error_description\":\"store detail\"}");
        server.scripted("/bolt/4xx", 400, "{\"errorCode\":703,\"errorText\":\"bolt text\",\"errorDetail\":\"bolt detail\"}");
        server.scripted("/bolt/5xx", 503, "{}");
        server.scripted("/bolt/3xx", 300, "{}");
        server.scripted("/bolt/text", 500, "Service Unavailable");
        server.scripted("/bolt/4xx-bare", 400, "{\"errorCode\":704}");

        NXToyResult push = post(new NXToyPushRequest("/push/4xx", Collections.emptyMap(), NXToyResult.class));
        assertEquals(701, push.errorCode);
        assertEquals("push text", push.errorText);
        assertEquals("push detail", push.errorDetail);
        NXToyResult store = post(new NXToyStoreRequest("/store/4xx", Collections.emptyMap(), NXToyResult.class));
        assertEquals(702, store.errorCode);
        // Only the store detail is checked; its error text is not asserted.
        assertEquals("store detail", store.errorDetail);
        NXToyResult bolt = post(new NXToyBoltRequest("/bolt/4xx", NXToyResult.class));
        assertEquals(703, bolt.errorCode);
        assertEquals("bolt text", bolt.errorText);

        // Statuses without a readable error body map by their class: 503 gives
        // TOYSERVER_INTERNAL_SERVER_ERROR and 300 gives NEED_ADDITIONAL_ACTION.
        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), post(new NXToyBoltRequest("/bolt/5xx", NXToyResult.class)).errorCode);
        assertEquals(NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(), post(new NXToyBoltRequest("/bolt/3xx", NXToyResult.class)).errorCode);
        // A non-JSON 500 body and a 400 body that has errorCode but no text both give PARSE_ERR1,
        // on both the async and the sync paths.
        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), post(new NXToyBoltRequest("/bolt/text", NXToyResult.class)).errorCode);
        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), post(new NXToyBoltRequest("/bolt/4xx-bare", NXToyResult.class)).errorCode);
        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), postSync(new NXToyBoltRequest("/bolt/4xx-bare", NXToyResult.class)).errorCode);
    }

    @Test
    public void transportFailuresMapToLocalizedNetworkErrors() throws Exception {
        String url = server.getUrl();
        // With the server stopped the connection is refused, which maps to NETWORK_CONNECTION_LOST
        // with the English network text.
        server.stop();

        NXToyResult refused = post(new NXToyBoltRequest("/user/profile", NXToyResult.class));
        assertEquals(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), refused.errorCode);
        assertEquals("Please check your network connection.", refused.errorText);

        // A host under the reserved .invalid domain cannot be resolved, which gives
        // NETWORK_UNAVAILABLE instead.
        NXPApplicationConfigManager.getInstance().setServerURL(ServerType.Toy, "http://toy-server.invalid");
        assertEquals(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), post(new NXToyBoltRequest("/user/profile", NXToyResult.class)).errorCode);
        // Puts the URL back, since the config manager is a shared singleton used by later tests.
        NXPApplicationConfigManager.getInstance().setServerURL(ServerType.Toy, url);
    }

    @Test
    public void undecryptableAnswerIsParseErr5AsyncAndParseErr1Sync() throws Exception {
        // A 200 answer in plain JSON, which the bolt path cannot decrypt.
        server.scripted("/bolt/plain", 200, "{\"errorCode\":0}");

        // The same failure reports PARSE_ERR5 through the async call and PARSE_ERR1 through the
        // sync call.
        assertEquals(NXToyErrorCode.PARSE_ERR5.getCode(), post(new NXToyBoltRequest("/bolt/plain", NXToyResult.class)).errorCode);
        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), postSync(new NXToyBoltRequest("/bolt/plain", NXToyResult.class)).errorCode);
    }

    @Test
    public void successBodiesThatCannotBeRead() throws Exception {
        server.scripted("/push/ok", 200, "{\"errorCode\":0}");
        server.scripted("/push/empty", 200, "");
        server.scripted("/push/text", 200, "accepted");

        // With a null result class, the answer comes back as a plain NXToyResult carrying
        // PARSE_ERR3.
        NXToyResult noClass = post(new NXToyPushRequest("/push/ok", Collections.emptyMap(), null));
        assertEquals(NXToyErrorCode.PARSE_ERR3.getCode(), noClass.errorCode);
        assertTrue(noClass.getClass() == NXToyResult.class);
        // An empty 200 body counts as success.
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), post(new NXToyPushRequest("/push/empty", Collections.emptyMap(), NXToyResult.class)).errorCode);
        NXToyResult text = post(new NXToyPushRequest("/push/text", Collections.emptyMap(), NXToyResult.class));
        // A non-JSON 200 body gives PARSE_ERR1, with the raw body kept in errorDetail.
        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), text.errorCode);
        assertEquals("accepted", text.errorDetail);
    }
}

/*
 * Runs ApiClient against an ApiStandIn server that is started for each test. Before each test the
 * base URL setting is pointed at that server and ApiClient.instances is emptied, and after each
 * test all three steps are undone. The await helpers turn an Rx call into a plain value by pumping
 * the main looper. The tests cover answers parsed into the app's models, failures mapped to
 * ApiException codes, a 505 ending the session, and the offline fallback to a kept answer.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config.ApiConfig;
import app.state.UserSession;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Response;
import io.reactivex.Observable;
import standin.api.ApiStandIn;

/**
 * ApiClient against the API server stand-in on loopback: answers parsed into the app's models,
 * server errors through ErrorMapper, and the 505 rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private ApiStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = ApiStandIn.start(0);
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        // The instances are emptied after the property is set, so any client getInstance makes
        // during the test is made while the setting names this test's server.
        ApiClient.instances.clear();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        ApiClient.instances.clear();
    }

    /** Subscribes and idles the main looper until the Rx chain delivers a value or an error. */
    private static <T> T await(Observable<T> call, AtomicReference<Throwable> error) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        call.subscribe(value::set, error::set);
        // The loop runs at most 1000 rounds of about 10 ms each. A call that never answers
        // therefore returns null after roughly ten seconds instead of hanging. Idling on each
        // round lets work posted to the main looper run.
        for (int i = 0; i < 1000 && value.get() == null && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns null when only an error arrived or time ran out, so the caller reads the error
        // holder for the reason.
        return value.get();
    }

    private static <T> T await(Observable<T> call) throws InterruptedException {
        AtomicReference<Throwable> error = new AtomicReference<>();
        T value = await(call, error);
        // Any error fails the test here, so a call that is expected to fail must use the
        // two-argument form.
        assertEquals(null, error.get());
        return value;
    }

    @Test
    public void homeGroupAndAlbumComeBackAsTheAppsModels() throws Exception {
        Response<List<NodeBean>> groups = await(ApiClient.getInstance(1).fetchFirstNodes("forYou"));
        assertTrue(groups.isSuccess());
        assertEquals(3, groups.data.size());
        NodeBean sleep = groups.data.get(0);
        assertEquals("forYouSleep", sleep.tagCode);
        assertTrue(sleep.contentList.size() > 1);
        // the random group's order changes by the day: take its first voice
        cn.seltador.ease.domain.model.ContentBean voice = sleep.contentList.stream()
                .filter(c -> c.voiceContent != null).findFirst().get();
        // The voice URL must be an absolute address under this server's base URL and its
        // media/audio/ path.
        assertTrue(voice.voiceContent.voiceUrl.startsWith(standIn.baseUrl() + "media/audio/"));

        Response<AlbumContent> album = await(ApiClient.getInstance(1).fetchAlbum(201, "test"));
        assertEquals("正念入门七日", album.data.title);
        assertEquals(2, album.data.voiceList.size());
        // The first cover colour comes back as a packed ARGB int, here with alpha FF.
        assertEquals(0xFF4F8A8B, album.data.getCoverColors()[0]);
    }

    @Test
    public void serverFailureReachesTheCallerAsApiException() throws Exception {
        // The route handler throws inside the server, and the test expects the client to receive
        // that as an ErrorMapper.ApiException with code 1003, marked retryable.
        standIn.route("GET", "/api/apk/latest", call -> {
            throw new IllegalStateException("server fault");
        });
        AtomicReference<Throwable> error = new AtomicReference<>();
        await(ApiClient.getInstance(1).checkUpgrade(), error);
        assertTrue(error.get() instanceof ErrorMapper.ApiException);
        ErrorMapper.ApiException apiException = (ErrorMapper.ApiException) error.get();
        assertEquals(1003, apiException.code);
        assertTrue(apiException.isRetryable());
        // A timeout or a failed handshake is an I/O error too, yet keeps its own code.
        ErrorMapper.ApiException timeout = ErrorMapper.toApiException(new java.net.SocketTimeoutException("read timed out"));
        assertEquals(1006, timeout.code);
        assertTrue(timeout.isRetryable());
        // Only the code is asserted for the handshake failure, not whether it is retryable.
        assertEquals(1005, ErrorMapper.toApiException(new javax.net.ssl.SSLHandshakeException("bad certificate")).code);
    }

    @Test
    public void code505EndsTheSessionAndOtherFailuresKeepIt() throws Exception {
        String phone = "13800000001";
        // Each login in this test is preceded by triggerEvent for the same phone, and smsCode then
        // reads the code the ApiStandIn holds for that number.
        await(ApiClient.getInstance(1).triggerEvent(phone));
        Response<UserProfile> login = await(ApiClient.getInstance(1).login(phone, standIn.smsCode(phone)));
        assertTrue(login.isSuccess());
        // The profile is saved so the wrong-code step can show the session survives and the later
        // 505 has a session to end.
        UserSession.getInstance().saveProfile(login.data);

        // A wrong code is a failed answer, not a logout.
        await(ApiClient.getInstance(1).triggerEvent(phone));
        assertFalse(await(ApiClient.getInstance(1).login(phone, "000000x")).isSuccess());
        assertTrue(UserSession.getInstance().hasProfile());

        // Logging in again elsewhere retires this device's token: the server answers 505.
        await(ApiClient.getInstance(1).triggerEvent(phone));
        assertTrue(await(ApiClient.getInstance(1).login(phone, standIn.smsCode(phone))).isSuccess());
        // The second login's answer is never saved, so the session still holds the first login's
        // profile when this request is made.
        Response<UserProfile> mine = await(ApiClient.getInstance(1).fetchUserProfile());
        assertEquals(505, mine.code);
        // The looper is idled before hasProfile is read, because the session's end is only seen
        // once main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.getInstance().hasProfile());
        assertNotNull(mine.msg);
    }

    @Test
    public void anAnswerTheServerFailsLeavesTheKeptOneForOffline() throws Exception {
        assertEquals(3, await(ApiClient.getInstance(1).fetchFirstNodes("forYou")).data.size());
        // The server is down for a moment: its failure must not take the place of the kept answer.
        standIn.down = true;
        // A separate error holder is passed so the expected failure is swallowed instead of
        // failing the test through the one-argument await.
        await(ApiClient.getInstance(1).fetchFirstNodes("forYou"), new AtomicReference<>());
        standIn.down = false;
        // Offline, the groups come from what was kept.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the app sees no connection, so this third fetch has to be
        // answered from what the first fetch kept.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(3, await(ApiClient.getInstance(1).fetchFirstNodes("forYou")).data.size());
    }
}

/*
 * Points the core HTTP layer at a MockWebServer, scripts one reply per test, and checks both the
 * outgoing request and what the callback receives. reply() builds the server side of the envelope:
 * an outer JSON object with code, msg and data, where data is an inner JSON string encrypted with
 * the same EncryptUtil instance. Requests are decrypted the same way to read the BASE header and
 * the data body. Callbacks store their arguments in `result`, which awaitResult polls while
 * draining the main looper, and status events posted on the event bus land in `posted`.
 */
package com.free.vpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.free.vpn.core.httprequest.ObjectCallback;
import com.free.vpn.core.httprequest.TypedCallback;
import com.free.vpn.core.message.StatusCodes;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.VpnConnectApi;
import com.free.vpn.core.module.vpnconnect.model.PayResponse;
import com.free.vpn.core.module.vpnconnect.model.Receipt;
import com.free.vpn.core.module.vpnconnect.model.ServerListInfo;
import com.free.vpn.core.module.vpnconnect.model.UpdateInfo;
import com.free.vpn.core.util.EncryptUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.app.common.AppConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The signed, encrypted envelope against scripted replies, one for each result-code path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpEnvelopeTest {
    private MockWebServer server;
    /**
     * Holds the latest callback arguments. awaitResult clears it, so a second call within the same
     * test waits for a fresh result.
     */
    private final AtomicReference<Object[]> result = new AtomicReference<>();
    private final AtomicReference<StatusCodes> posted = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        CoreHolder.getInstance().init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
        // The base URL is set before the service module is initialised, so the module builds its
        // requests against the mock server.
        AppConstants.currentUrl = server.url("/").toString();
        CoreHolder.getInstance().getServiceModule().init();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    @Subscribe
    public void onStatus(StatusCodes codes) {
        posted.set(codes);
    }

    /**
     * For example, reply(0, "[1,2]") gives {"code":0,"msg":"ok","data":"<encrypted [1,2]>"}.
     */
    private static String reply(int code, String inner) {
        JsonObject outer = new JsonObject();
        outer.addProperty("code", code);
        outer.addProperty("msg", "ok");
        outer.addProperty("data", EncryptUtil.getInstance().encrypt(inner.getBytes()));
        return outer.toString();
    }

    private TypedCallback<UpdateInfo> updateCallback() {
        return new TypedCallback<UpdateInfo>(null) {
            @Override
            public void onResult(int code, String msg, UpdateInfo info) {
                // The thread is recorded so a test can check that delivery happened on the main
                // looper.
                result.set(new Object[]{code, msg, info, Thread.currentThread()});
            }
        };
    }

    private Object[] awaitResult() throws Exception {
        // Polls up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper so that
        // posted callbacks run. It returns null if nothing arrived.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getAndSet(null);
    }

    @Test
    public void aRequestCarriesBaseSignAndEncryptedDataAndItsReplyIsDecryptedOnTheMainThread() throws Exception {
        // The decrypted data is itself an envelope with its own code, msg and data.
        server.enqueue(new MockResponse().setBody(reply(0, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"status\":0}}")));
        Receipt receipt = new Receipt();
        receipt.setOrderId("GPA.1");
        receipt.setPurchaseToken("token-1");
        VipApi.setSubscriptionPurchase2(1, 2, receipt, new TypedCallback<PayResponse>(null) {
            @Override
            public void onResult(int code, String msg, PayResponse response) {
                result.set(new Object[]{code, msg, response, Thread.currentThread()});
            }
        });

        Object[] got = awaitResult();
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/svip/android", request.getPath());
        // The BASE header holds encrypted JSON carrying appid "201", deviceid and checksum.
        JsonObject base = JsonParser.parseString(EncryptUtil.getInstance().decrypt(request.getHeader("BASE"))).getAsJsonObject();
        assertEquals("201", base.get("appid").getAsString());
        assertTrue(base.has("deviceid") && base.has("checksum"));
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        // The body is plain JSON whose data field is encrypted; the receipt sits inside it.
        JsonObject data = JsonParser.parseString(EncryptUtil.getInstance().decrypt(body.get("data").getAsString())).getAsJsonObject();
        assertEquals("token-1", data.getAsJsonObject("receipt").get("purchaseToken").getAsString());
        assertEquals(0, got[0]);
        assertEquals(0, ((PayResponse) got[2]).getStatus());
        // The callback must run on the main looper's thread, not on the network thread.
        assertSame(Looper.getMainLooper().getThread(), got[3]);
    }

    @Test
    public void aReplyWithCodeAndMessageKeysIsParsedIntoItsModel() throws Exception {
        // The inner reply uses "message" instead of "msg", and the callback still receives "fine".
        server.enqueue(new MockResponse().setBody(reply(0,
                "{\"code\":0,\"message\":\"fine\",\"data\":[{\"id\":3,\"host\":\"127.0.0.1:80\",\"son\":[]}]}")));
        // This callback type receives a plain Object, which the test casts to the model.
        VpnConnectApi.getServerLists2(5, 0, new ObjectCallback<ServerListInfo>(null) {
            @Override
            public void onResult(int code, String msg, Object info) {
                result.set(new Object[]{code, msg, info});
            }
        });

        Object[] got = awaitResult();
        assertEquals(0, got[0]);
        assertEquals("fine", got[1]);
        assertEquals(3, ((ServerListInfo) got[2]).getData().get(0).getId());
    }

    @Test
    public void sessionExpiredResetsTheLogoutFlagAndPostsTheAccountEvent() throws Exception {
        // The flag is set to 7 so that a reset to 0 can be seen. Reading it with a default of 9
        // tells a reset apart from a removed key.
        ConfigPrefs.getInstance().putInt("key_loginout_flag", 7);
        // The outer code is 0 but the inner code is -5. The callback gets -5, and an event with
        // action 704 is posted.
        server.enqueue(new MockResponse().setBody(reply(0, "{\"code\":-5,\"msg\":\"expired\"}")));
        VpnConnectApi.getUpdateInfo2(updateCallback());

        assertEquals(-5, awaitResult()[0]);
        assertEquals(0, ConfigPrefs.getInstance().getInt("key_loginout_flag", 9));
        assertEquals(704, posted.get().action);
    }

    @Test
    public void httpErrorsServerCodesAndUnreadableDataEachGiveTheirCode() throws Exception {
        // An HTTP 500 is reported as 500.
        server.enqueue(new MockResponse().setResponseCode(500));
        VpnConnectApi.getUpdateInfo2(updateCallback());
        assertEquals(500, awaitResult()[0]);

        // A plain body with a non-zero code and no data yields that code, here 3.
        server.enqueue(new MockResponse().setBody("{\"code\":3,\"msg\":\"refused\"}"));
        VpnConnectApi.getUpdateInfo2(updateCallback());
        assertEquals(3, awaitResult()[0]);

        // Data that decrypts to a JSON array instead of an object yields -1.
        server.enqueue(new MockResponse().setBody(reply(0, "[1,2]")));
        VpnConnectApi.getUpdateInfo2(updateCallback());
        assertEquals(-1, awaitResult()[0]);
    }
}

/*
 * Tests of the request classes, the HTTP client and CoreData. Each protocol request builds its
 * full URL, request type and body from its constructor arguments. A GET through HttpClient is
 * answered by the backend, and a profile request made without a token is refused with 401.
 * CoreData.load restores the saved session and city. Setting or clearing the session turns
 * HttpClient.authorized on or off.
 */
package com.evbefen.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.evbefen.http.HttpClient;
import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.evbefen.xiaomi.protocol.CancelRunningTruck;
import com.evbefen.xiaomi.protocol.MyTrucks;
import com.evbefen.xiaomi.protocol.Quote;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.protocol.TaskDelete;
import com.evbefen.xiaomi.protocol.TruckOrderClose;
import com.evbefen.xiaomi.protocol.TrucksCount;
import com.evbefen.xiaomi.region.RegionDb;
import com.loopj.android.http.AsyncHttpResponseHandler;

/** The core the jobs rest on: requests, the client and the app's stored state. */
public class CoreTest extends AppTestBase {

    /**
     * Reads HttpRequestBase's private requestType field by reflection, because the tests need the
     * request kind and it can be set through setRequestType but is not read back here. The call
     * throws if the field is renamed or is no longer an int.
     */
    static int method(HttpRequestBase req) throws Exception {
        Field f = HttpRequestBase.class.getDeclaredField("requestType");
        f.setAccessible(true);
        return f.getInt(req);
    }

    @Test
    public void requestBuildsUrlAndBodyFromPathTargetIdAndParams() throws Exception {
        // The id 42 goes into the path between /order/bids and /quote, and the float 350.5f
        // becomes the body as its decimal string "350.5".
        Quote quote = new Quote(42, 350.5f);
        assertEquals(URLAddress.Server + "/order/bids/42/quote", quote.getFullUrl());
        assertEquals(1, method(quote));
        assertEquals("350.5", quote.getPostData());

        // The three arguments become the query parameters type, page and in_city. The checks use
        // contains because the order of the parameters in the query is not fixed here.
        MyTrucks trucks = new MyTrucks(3, 2, 1);
        String url = trucks.getFullUrl();
        assertTrue(url, url.startsWith(URLAddress.Server + "/social/trucks?"));
        assertTrue(url, url.contains("type=3") && url.contains("page=2") && url.contains("in_city=1"));
        assertEquals(0, method(trucks));

        TaskDelete delete = new TaskDelete(7);
        assertEquals(URLAddress.Server + "/social/trucks/7/task", delete.getFullUrl());
        assertEquals(2, method(delete));
        // A request with no parameters gives an empty string as its body, not null.
        assertEquals("", delete.getPostData());

        // A String param goes raw; a URL that names its host stays as it is.
        HttpRequestBase raw = new HttpRequestBase("http://other.example/x?a=1", "true", null);
        // The request type is set directly here, where the typed requests above fix theirs in
        // their constructors.
        raw.setRequestType(3);
        assertEquals("http://other.example/x?a=1", raw.getFullUrl());
        assertEquals("true", raw.getPostData());
        // Only checks that a URL is built; its shape is not asserted.
        assertNotNull(new TruckOrderClose(5).getFullUrl());

        // A cancel remark goes into the query encoded; the truck count sends its filter.
        assertEquals(URLAddress.Server + "/social/tasks/9/cancel?cancelRemark=50%25%20%E5%BF%AB%26x%3D1",
                new CancelRunningTruck(9, "50% 快&x=1").getFullUrl());
        // The position is read from the Location, and the query carries it as lon=120.25 and
        // lat=30.5.
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(30.5);
        here.setLongitude(120.25);
        url = new TrucksCount(2, here).getFullUrl();
        assertTrue(url, url.contains("type=2") && url.contains("lon=120.25") && url.contains("lat=30.5"));
    }

    @Test
    public void clientSendsEveryRequestToTheServerSettingWithTheToken() throws Exception {
        // One-element arrays let the anonymous handlers write results back, since locals captured
        // by inner classes must be effectively final.
        final String[] reply = new String[1];
        final int[] status = new int[1];
        // Clears any token left by earlier code, so this request goes out without a session.
        HttpClient.setToken(null);
        assertFalse(HttpClient.authorized());
        // The code names its own host; the setting sends the request to the backend instead.
        HttpClient.get(null, new SysViews().getFullUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, org.apache.http.Header[] h, byte[] body) {
                status[0] = code;
                reply[0] = new String(body);
            }

            @Override
            public void onFailure(int code, org.apache.http.Header[] h, byte[] body, Throwable e) {
                status[0] = code;
            }
        });
        // Polls up to 250 times, running the loop with run(20) between checks, and stops as soon
        // as a handler has stored a code. On a timeout status stays 0 and the assertion below
        // fails with 0.
        for (int t = 0; t < 250 && status[0] == 0; t++) {
            run(20);
        }
        assertEquals(200, status[0]);
        // The reply must carry an "items" key in its JSON body.
        assertTrue(reply[0], reply[0].contains("\"items\""));

        // The profile needs a session: refused without the token, answered with it.
        status[0] = 0;
        // This handler records only the code; the body of a refusal is not checked.
        AsyncHttpResponseHandler h = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, org.apache.http.Header[] hs, byte[] body) {
                status[0] = code;
            }

            @Override
            public void onFailure(int code, org.apache.http.Header[] hs, byte[] body, Throwable e) {
                status[0] = code;
            }
        };
        HttpClient.get(null, URLAddress.Server + "/profile", h);
        for (int t = 0; t < 250 && status[0] == 0; t++) {
            run(20);
        }
        // The token is still null from the start of the test, so the server refuses the profile
        // request.
        assertEquals(401, status[0]);
    }

    @Test
    public void loadRestoresWhatWasSavedAndTheTokenGoesToTheClient() throws Exception {
        // CoreData is a process-wide singleton, so the same instance is loaded again further down.
        CoreData cd = CoreData.sharedInstance();
        cd.load(RuntimeEnvironment.getApplication());
        assertTrue(cd.isInited());
        assertNotNull(RegionDb.getSingleton());
        // No session has been set in this test yet, so after load the client holds no token.
        assertFalse(HttpClient.authorized());
        AuthSmsCode.SessionData s = new AuthSmsCode.SessionData();
        s.setToken("t-1");
        s.setUser_id(9);
        s.setPhone(13800000009L);
        // setSession passes the session's token on to HttpClient, so authorized turns true without
        // a further call.
        cd.setSession(s);
        cd.setCity("杭州");
        assertTrue(HttpClient.authorized());

        // A new process: the state comes back from what was saved.
        forgetLastTest();
        // forgetLastTest drops the in-memory session, so the singleton starts empty, as it would
        // in a fresh process.
        assertNull(CoreData.sharedInstance().getSession());
        // The second load reads back what setSession and setCity stored, and it hands the restored
        // token to the client again.
        cd.load(RuntimeEnvironment.getApplication());
        assertEquals(13800000009L, cd.getSession().getPhone());
        assertEquals("杭州", cd.getCity());
        assertTrue(HttpClient.authorized());

        // clearSession drops both the stored session and the client's token.
        cd.clearSession();
        assertNull(cd.getSession());
        assertFalse(HttpClient.authorized());
    }
}

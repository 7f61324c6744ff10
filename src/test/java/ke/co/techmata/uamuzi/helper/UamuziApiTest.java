/*
 * Sends single requests through UamuziAPI, run as a task whose get() returns the wrapped JSON
 * reply, or null on failure. The first test reads a user and posts a comment. A request without
 * the header gets a 401 reply that is still wrapped. An unresolvable host gives null with the
 * exception kept in mException. The second test checks that an array reply is counted, and that a
 * local server answering HTML gives null without recording an exception.
 */
package ke.co.techmata.uamuzi.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ke.co.techmata.uamuzi.AppTestCase;

/** One request through UamuziAPI, its reply wrapped as {response_code, data_count, data}. */
public class UamuziApiTest extends AppTestCase {

    /**
     * Signs Jane in and returns a single Authorisation header holding her Bearer token.
     */
    private HashMap<String, String> auth() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(app));
        return headers;
    }

    private static JSONObject run(UamuziAPI api, String method, String path) throws Exception {
        // execute takes the method and then the path; get waits at most 15 seconds and throws
        // TimeoutException after that.
        return api.execute(method, path).get(15, TimeUnit.SECONDS);
    }

    @Test
    public void getAndPostRepliesWrappedAnErrorStatusReadAndAFailureKept() throws Exception {
        // A single-object reply is wrapped as the one element of data, so data_count is 1.
        JSONObject user = run(new UamuziAPI(null, auth(), null), "GET", "/user/1");
        assertEquals(200, user.getInt("response_code"));
        assertEquals(1, user.getInt("data_count"));
        assertEquals("Jane", user.getJSONArray("data").getJSONObject(0).getString("first_name"));

        JSONObject body = new JSONObject().put("comment", "Safi sana").put("post_id", 114).put("api_key", "1111");
        JSONObject comment = run(new UamuziAPI(body, auth(), null), "POST", "/comment/114");
        assertEquals(504, comment.getJSONArray("data").getJSONObject(0).getInt("comment_id"));

        // Without the header the reply is 401, yet it is still returned wrapped, with the error
        // inside data.
        JSONObject refused = run(new UamuziAPI(null, null, null), "GET", "/user/1");
        assertEquals(401, refused.getInt("response_code"));
        assertEquals("invalid token", refused.getJSONArray("data").getJSONObject(0).getString("error"));

        UamuziAPI unreachable = new UamuziAPI(null, null, null);
        // The .invalid top-level domain never resolves, so get returns null and mException holds
        // the UnknownHostException.
        unreachable.BASE_URL = "https://nohost.invalid/api";
        assertNull(run(unreachable, "GET", "/user/1"));
        assertTrue(unreachable.mException instanceof UnknownHostException);
    }

    @Test
    public void anArrayIsWrappedWithItsLengthAndANonJsonBodyGivesNullWithoutAnException() throws Exception {
        JSONObject groups = run(new UamuziAPI(null, auth(), null), "GET", "/convo/group");
        // An array reply becomes data with its length as data_count: four groups, the fourth being
        // Kitisuru.
        assertEquals(4, groups.getInt("data_count"));
        assertEquals("Kitisuru", groups.getJSONArray("data").getJSONObject(3).getString("area_name"));

        // Port 0 lets the system choose a free port, which is read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            UamuziAPI api = new UamuziAPI(null, null, null);
            api.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            assertNull(run(api, "GET", "/status"));
            // A non-JSON body gives null yet leaves mException null, which tells it apart from a
            // network failure.
            assertNull(api.mException);
        } finally {
            // stop(0) shuts the server at once, in finally so a failed assertion still frees the
            // port.
            server.stop(0);
        }
    }
}

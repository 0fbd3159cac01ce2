/*
 * Runs HttpConnection against one local HttpServer started for the whole class on a free loopback
 * port, with responses chosen by path. call() adds name/value parameters, starts a GET, POST or
 * file post and turns the listener callbacks into a CompletableFuture. It returns the outcome text
 * with the connection. The tests cover parameter encoding, JSON filling of getObject and getArray,
 * status handling, the failure codes 100, 101 and 102, and multipart upload.
 */
package com.zalbeza.nationtv.live.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpConnection's rules against a tiny local server: encoding, JSON parsing, statuses, error codes. */
@RunWith(RobolectricTestRunner.class) // for the Bitmap of postFile
public class HttpConnectionTest {
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the port it actually got.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // By default the body is the path without its slash, e.g. "/status404" answers
            // "status404", which is why error messages end in that text.
            String path = ex.getRequestURI().getPath(), out = path.substring(1);
            int code = 200;
            try {
                if (path.equals("/echo")) {
                    // Echoes the method, the raw query, the content type and the body. "" + null
                    // turns a missing query or header into "null". ISO-8859-1 maps each body byte
                    // to one char, so binary bytes can be checked as chars.
                    out = new JSONObject().put("m", ex.getRequestMethod()).put("q", "" + ex.getRequestURI().getRawQuery())
                            .put("ct", "" + ex.getRequestHeaders().getFirst("Content-Type"))
                            .put("b", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).toString();
                } else if (path.startsWith("/status")) {
                    // Skips the seven chars of "/status", e.g. "/status300" gives 300.
                    code = Integer.parseInt(path.substring(7));
                } else if (path.equals("/arr")) {
                    out = "[1,\"x\"]";
                } else if (path.equals("/obj")) {
                    out = "{\"a\":{\"b\":2}}";
                } else if (path.equals("/broken")) {
                    out = "{broken";
                } else if (path.equals("/empty")) {
                    // A length of -1 sends no body at all.
                    ex.sendResponseHeaders(500, -1);
                    ex.close();
                    return;
                } else if (path.equals("/loop")) {
                    // Every request to /loop is redirected back to /loop, so it never ends on its
                    // own.
                    ex.getResponseHeaders().add("Location", "/loop");
                    code = 302;
                }
            } catch (Exception e) {
                // JSONObject.put throws a checked JSONException, which the handler cannot declare.
                throw new RuntimeException(e);
            }
            // Content-Length is the UTF-8 byte count, which differs from the char count for
            // non-ASCII text.
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** Runs one request; the result is "ok" with the connection, or "error CODE MESSAGE". */
    private static Object[] call(String method, String url, Object... params) throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        HttpConnection c = new HttpConnection();
        for (int i = 0; i < params.length; i += 2) c.addParameter((String) params[i], params[i + 1]);
        c.setOnConnectionListener(new HttpConnection.OnConnectionListener() {
            public void onConnectionError(int code, String message) { done.complete(new Object[] {"error " + code + " " + message, c}); }
            public void onReceiveResponse(HttpConnection connection) { done.complete(new Object[] {"ok", connection}); }
        });
        // "FILE" selects postFile and any method other than GET and FILE means post.
        if (method.equals("GET")) c.get(url); else if (method.equals("FILE")) c.postFile(url); else c.post(url);
        return done.get(20, TimeUnit.SECONDS);
    }

    private static JSONObject object(Object[] result) {
        assertEquals("ok", result[0]);
        return ((HttpConnection) result[1]).getObject();
    }

    @Test
    public void getEncodesParametersIntoTheQueryAndPostIntoAForm() throws Exception {
        // The parameters are appended after the URL's own query with "&". The space becomes "+",
        // and the Thai char and the reserved "&" and "=" are percent-encoded from UTF-8.
        JSONObject get = object(call("GET", base + "/echo?x=1", "a", "x y", "b", "ก&="));
        assertEquals("GET", get.getString("m"));
        assertTrue(get.getString("q"), get.getString("q").startsWith("x=1&"));
        assertTrue(get.getString("q"), get.getString("q").contains("a=x+y"));
        assertTrue(get.getString("q"), get.getString("q").contains("b=%E0%B8%81%26%3D"));
        assertEquals("", get.getString("b"));
        assertEquals("null", object(call("GET", base + "/echo")).getString("q")); // no parameters, no "?"

        // A POST sends no query and a url-encoded form body. Either parameter order is accepted,
        // e.g. "a=x+y&n=2" or "n=2&a=x+y".
        JSONObject post = object(call("POST", base + "/echo", "a", "x y", "n", 2));
        assertEquals("POST null application/x-www-form-urlencoded", post.getString("m") + " " + post.getString("q") + " " + post.getString("ct"));
        assertTrue(post.getString("b"), post.getString("b").equals("a=x+y&n=2") || post.getString("b").equals("n=2&a=x+y"));
    }

    @Test
    public void aJsonBodyFillsGetObjectOrGetArrayAndOtherBodiesLeaveThemEmpty() throws Exception {
        // An array body fills getArray and leaves getObject an empty object rather than null.
        HttpConnection arr = (HttpConnection) call("GET", base + "/arr")[1];
        assertEquals("[1,\"x\"]", arr.getArray().toString());
        assertEquals(0, arr.getObject().length());
        HttpConnection obj = (HttpConnection) call("GET", base + "/obj")[1];
        assertEquals(2, obj.getObject().getJSONObject("a").getInt("b"));
        // Dropping "{" gives the paths /plain and /broken, which echo "plain" and "{broken".
        // Neither parses as JSON, so both containers stay empty. getResponse holds the text with a
        // trailing newline.
        for (String body : new String[] {"plain", "{broken"}) {
            Object[] r = call("GET", base + "/" + body.replace("{", ""));
            HttpConnection c = (HttpConnection) r[1];
            assertEquals("ok", r[0]);
            assertEquals(body + "\n", c.getResponse());
            assertEquals(0, c.getObject().length() + c.getArray().length());
        }
    }

    @Test
    public void statusesFrom300OnGoToTheErrorCallbackWithTheBody() throws Exception {
        // 299 still counts as success and 300 is the first error. The error message is the body
        // read from the error stream.
        assertEquals("ok", call("GET", base + "/status299")[0]);
        assertEquals("error 300 status300\n", call("GET", base + "/status300")[0]);
        assertEquals("error 404 status404\n", call("POST", base + "/status404")[0]);
        assertEquals("error 500 status500\n", call("GET", base + "/status500")[0]);
        assertEquals("error 500 ", call("GET", base + "/empty")[0]); // no body: no error stream
    }

    @Test
    public void failuresGive100ForIo101ForABadUrlAnd102ForAProtocolError() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a port with no listener, so the connection is
        // refused and reported as 100.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertTrue(((String) call("GET", "http://127.0.0.1:" + port + "/")[0]).startsWith("error 100 "));
        // An unknown URL scheme gives 101, while an unresolvable host counts as an IO failure with
        // 100.
        assertTrue(((String) call("GET", "nota://x")[0]).startsWith("error 101 "));
        assertTrue(((String) call("GET", "http://no-such-host.example/")[0]).startsWith("error 100 "));
        // Redirected more than the JDK's limit of 20: a ProtocolException.
        assertTrue(((String) call("GET", base + "/loop")[0]).startsWith("error 102 "));
    }

    @Test
    public void postFileSendsMultipartWithItsBoundaryAClosingLineAndAJpeg() throws Exception {
        // The boundary is read from the content type, and d is the delimiter "--" plus it. The
        // body must open with d and end with d + "--". The text part carries "x y", and the bitmap
        // part is named image.jpg and starts with the JPEG marker bytes.
        JSONObject r = object(call("FILE", base + "/echo", "a", "x y", "img", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        String ct = r.getString("ct"), body = r.getString("b"), d = "--" + ct.substring(ct.indexOf("boundary=") + 9);
        assertTrue(ct, ct.startsWith("multipart/form-data; boundary="));
        assertTrue(body, body.startsWith(d + "\r\nContent-Disposition: form-data; name=\""));
        assertTrue(body, body.contains("name=\"a\"\r\n\r\nx y\r\n" + d));
        assertTrue(body, body.contains("; filename=\"image.jpg\"\r\n\r\n\u00ff\u00d8")); // JPEG's start
        assertTrue(body, body.endsWith("\r\n" + d + "--\r\n"));
    }
}

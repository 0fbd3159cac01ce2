/*
 * Checks ImageDownloader against a local HttpServer started per test. The server serves one 8x8
 * PNG for every path, answers 404 for paths ending in missing.png and records each requested path.
 * The tests cover a cache hit that binds at once without a request, at most two downloads running
 * in queue order, views asking for the same URL sharing one result, and views waiting on a failing
 * URL being let go. ImageDownloader's static queue state is cleared before each test.
 */
package com.zalbeza.nationtv.live.connection;

import static com.zalbeza.nationtv.live.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ImageDownloader: cache hits, the download queue and views waiting on the same URL. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the server's handler threads add paths while the test thread reads the
     * list.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().getPath());
            if (ex.getRequestURI().getPath().endsWith("missing.png")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, png.size()); // ImageDownloader divides by Content-Length
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        // The nanoTime path segment makes every URL new to this test, so no image cached earlier
        // can match.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + System.nanoTime();
        // Resets the static download and queue state so a previous test's pending work cannot
        // block this one.
        ImageDownloader.clearDownloadingAndQueue();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Gives null while the view has no bitmap drawable, i.e. nothing was bound yet.
     */
    private static Bitmap bitmap(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    @Test
    public void aCachedImageIsBoundAtOnceWithoutARequest() {
        ImageDownloader d = new ImageDownloader(app);
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        d.setImageCache(base + "c.png", bmp);
        ImageView v = new ImageView(app);
        ProgressBar progress = new ProgressBar(app);
        d.download(base + "c.png", v, progress);
        assertSame(bmp, bitmap(v));
        assertEquals(base + "c.png", v.getTag());
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void downloadsRunAtMostTwoAtATimeInOrderAndViewsWaitingOnAUrlAllGetIt() throws Exception {
        ImageDownloader d = new ImageDownloader(app);
        // Indices 3 and 5 repeat the URLs of indices 0 and 1, so those views must wait on
        // downloads already started rather than request again.
        String[] urls = {"1.png", "2.png", "3.png", "1.png", "4.png", "2.png"};
        List<ImageView> views = new ArrayList<>();
        for (String u : urls) {
            ImageView v = new ImageView(app);
            views.add(v);
            d.download(base + u, v);
        }
        // Without the main looper no download finishes, so only the first two may start.
        long end = System.currentTimeMillis() + 10000;
        while (requests.size() < 4 && System.currentTimeMillis() < end) Thread.sleep(20);
        // The extra pause gives a third download time to start if it would, so the exact list
        // below proves only two ran.
        Thread.sleep(300);
        // The request paths start with base's last segment, e.g. base ".../123" gives "/123" and
        // requests "/1231.png".
        String p = base.substring(base.lastIndexOf('/'));
        assertEquals(List.of(p + "1.png", p + "1.png", p + "2.png", p + "2.png"), requests);
        // Running the main looper delivers the finished downloads, which lets the queued ones
        // start.
        waitFor("all images", () -> views.stream().allMatch(v -> bitmap(v) != null));
        // Each download asks twice (once for the length, once for the bytes), one after the other.
        List<String> order = new ArrayList<>();
        // Collapses runs of equal paths, e.g. [a, a, b, b, c, c, d, d] becomes [a, b, c, d],
        // leaving the download order.
        for (String r : requests) if (order.isEmpty() || !order.get(order.size() - 1).equals(r)) order.add(r);
        assertEquals(List.of(p + "1.png", p + "2.png", p + "3.png", p + "4.png"), order);
        // Waiting views get the very bitmap of the first download, and it is the one held in the
        // cache.
        assertSame(bitmap(views.get(0)), bitmap(views.get(3)));
        assertSame(bitmap(views.get(1)), bitmap(views.get(5)));
        assertSame(bitmap(views.get(0)), d.getImageFromCached(base + "1.png"));
    }

    @Test
    public void viewsWaitingOnAUrlThatFailsAreReleased() throws Exception {
        ImageDownloader d = new ImageDownloader(app);
        ImageView first = new ImageView(app), second = new ImageView(app);
        d.download(base + "missing.png", first);
        d.download(base + "missing.png", second);
        // imageWaiting is a static field, read with a null target through reflection.
        Field f = ImageDownloader.class.getDeclaredField("imageWaiting");
        f.setAccessible(true);
        List<?> waiting = (List<?>) f.get(null);
        assertTrue(waiting.contains(second));
        // The second view joined the waiting list for the failing URL; after the 404 it must be
        // removed, with no bitmap bound on either view.
        waitFor("the waiting view's release", () -> !waiting.contains(second));
        assertEquals(null, bitmap(first));
        assertEquals(null, bitmap(second));
    }
}

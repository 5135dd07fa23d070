/*
 * Checks text pages and the gallery against images from a local HttpServer on a free loopback
 * port, where only /ok.png answers with the picture.png test resource and every other path gets
 * 404. Pages are put in the root container directly, with a PageParser result under "page", so
 * each test starts on the main menu and skips the menu buttons. The tests check that a text page
 * stays hidden until all its images are done and reports the failed ones in a toast, that a tapped
 * image opens the gallery, and that gallery pages zoom images and send video links out as a view
 * intent.
 */
package com.zenvano.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zenvano.lvd.view.HeaderView;
import com.zenvano.lvd.view.MediaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/** Text pages with images, and the gallery, images served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class PageTest extends AppTestSupport {
    /**
     * Shows as a VIDEO MediaView, and a click sends it out as an ACTION_VIEW intent.
     */
    private static final String VIDEO = "https://www.youtube.com/watch?v=abc";
    private HttpServer server;
    private String images;

    @Before
    public void serve() throws IOException {
        // Port 0 picks any free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream picture = RemoteConfigTest.class.getResourceAsStream("/picture.png")) {
                byte[] body = picture.readAllBytes();
                boolean found = exchange.getRequestURI().getPath().equals("/ok.png");
                // A length of -1 sends the 404 with no body at all.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                if (found)
                    exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange whether or not a body was written.
            exchange.close();
        });
        server.start();
        images = "http://127.0.0.1:" + server.getAddress().getPort();
        launchToMenu();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Opens a page as MenuPageFragment does for a button. */
    private void open(Fragment fragment, String text) {
        Bundle args = new Bundle();
        args.putSerializable("page", new Layout.PageParser(text).getPage());
        fragment.setArguments(args);
        // Added to the back stack, so it counts as a navigation and back returns to the menu.
        sr.getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).addToBackStack(null).commit();
        idle();
    }

    @Test
    public void textPageShowsTextAndImagesOnceAllHaveLoaded() {
        open(new Layout.TextPageFragment(), "Title\n" + images + "/ok.png\nMiddle\n" + images + "/missing.png");
        View content = sr.findViewById(R.id.vavdav);
        // The content stays hidden until every image has either loaded or failed.
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        List<HeaderView> texts = find(content, HeaderView.class);
        assertEquals("Title", texts.get(0).label.getText().toString());
        assertEquals("Middle", texts.get(1).label.getText().toString());
        List<MediaView> media = find(content, MediaView.class);
        assertNotNull(media.get(0).imageView.getDrawable());
        assertEquals(View.GONE, media.get(0).findViewById(R.id.progress_bar).getVisibility());
        // One of the two images gives 404, which produces the count in the toast.
        assertEquals("error loading 1 images", ShadowToast.getTextOfLatestToast());

        // Tapping the loaded image opens the gallery with its URL under "url".
        media.get(0).performClick();
        idle();
        Layout.GalleryFragment gallery = page();
        assertEquals(images + "/ok.png", gallery.getArguments().getString("url"));
    }

    @Test
    public void textPageWithAVideoLinkAppears() {
        open(new Layout.TextPageFragment(), "Watch this\n" + VIDEO);
        View content = sr.findViewById(R.id.vavdav);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        assertEquals(MediaView.MediaType.VIDEO, find(content, MediaView.class).get(0).getType());
    }

    @Test
    public void galleryPagesZoomImagesAndOpenVideos() {
        open(new Layout.GalleryFragment(), images + "/ok.png\n" + VIDEO);
        ViewPager pager = sr.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // A ViewPager keeps one page on each side of the current one, so both pages of two get
        // built.
        waitFor(() -> pager.getChildCount() == 2);
        PhotoView image = find(pager, PhotoView.class).get(0);
        // Images can be zoomed up to five times their size.
        assertEquals(5.0f, image.getMaximumScale(), 0f);
        waitFor(() -> image.getDrawable() != null);

        MediaView video = find(pager, MediaView.class).get(0);
        assertEquals(MediaView.MediaType.VIDEO, video.getType());
        // A video page loads nothing, so its progress bar is gone from the start.
        assertEquals(View.GONE, video.findViewById(R.id.progress_bar).getVisibility());
        video.performClick();
        // Robolectric records the started intent instead of running it.
        Intent played = shadowOf(sr).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, VIDEO), Arrays.asList(played.getAction(), played.getDataString()));
    }
}

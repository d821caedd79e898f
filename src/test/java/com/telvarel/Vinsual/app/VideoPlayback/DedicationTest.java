/*
 * Tests what the screen does once a QR code is in view. A label site is served over HTTP around
 * each test, a QR picture is fed to the camera with the label ahead, and the test waits until the
 * renderer status, a toast or a dialog shows the outcome. A known key sets the dedication type and
 * movie URL and reaches status 2. Another site's URL gives a toast. A key with no dedication, or a
 * page that does not read as one, leaves the QR search on and raises a dialog.
 */
package com.telvarel.Vinsual.app.VideoPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.telvarel.Vinsual.R;
import com.telvarel.Vinsual.ui.ActivityList.webConfigQRActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import labelsite.LabelSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DedicationTest extends CameraScreen
{
    private HttpServer site;

    @Before
    public void startSite() throws Exception
    {
        // JUnit runs the superclass's open() before this method, so the screen is already up when
        // the site starts. The returned server is kept so that stopSite can stop it and one test
        // can replace its root handler.
        site = LabelSite.start(new File("stubs/site/labelsite"));
    }

    @After
    public void stopSite()
    {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        site.stop(0);
    }

    // The camera sees the label with a QR code of the text, long enough for one search.
    private void showQr(String text) throws Exception
    {
        // A 200x200 module matrix in which get(x, y) is true for a dark module.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] grey = new byte[200 * 200];
        for (int i = 0; i < grey.length; i++)
            grey[i] = (byte) (code.get(i % 200, i / 200) ? 0 : 255);
        see(grey, 200, 200, LABEL_AHEAD, 8);
    }

    @Test
    public void theQrOfAKnownKeyBringsItsDedication() throws Exception
    {
        showQr("http://www.labelplay.example/m/video01");
        // waitFor idles the main looper up to 500 times, 10 ms apart, so the lookup has about five
        // seconds to finish.
        waitFor(() -> renderer.interactionAStatus == 2);
        assertFalse(activity.qrSearch);
        assertEquals("1", activity.tipoDedicatoria);
        // With no quality extra, the movie URL is the _hd one.
        assertEquals("http://www.labelplay.example/v/video01_hd.mp4", activity.mMovieName);
    }

    @Test
    public void videoQuality2AsksForTheOtherVideo() throws Exception
    {
        // The screen opened by @Before is closed first. close() checks isDestroyed, so the @After
        // close does not destroy it twice.
        close();
        // The extra is merged into the launcher intent before the activity is built.
        open(new Intent().putExtra("VIDEO_QUAL", 2));
        showQr("http://www.labelplay.example/m/video01");
        waitFor(() -> renderer.interactionAStatus == 2);
        assertEquals("http://www.labelplay.example/v/video01_sd.mp4", activity.mMovieName);
    }

    @Test
    public void theQrOfAnotherSiteIsRefusedAndTheSearchGoesOn() throws Exception
    {
        showQr("http://www.example.org/m/video01");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.qr_error_1), ShadowToast.getTextOfLatestToast());
        // A refused code turns nothing off: the search stays on and the status stays 0.
        assertTrue(activity.qrSearch);
        assertEquals(0, renderer.interactionAStatus);
    }

    @Test
    public void aKeyWithoutDedicationOffersToAssignOneOnTheSite() throws Exception
    {
        showQr("http://www.labelplay.example/m/libre04");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(0, renderer.interactionAStatus);
        assertTrue(activity.qrSearch);

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the button click posts, so the started intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(webConfigQRActivity.class.getName(), started.getComponent().getClassName());
        // The ID is the last path segment of the QR text.
        assertEquals("libre04", started.getStringExtra("qrID"));

        // The started intent is replayed into a real webConfigQRActivity. Its content view's first
        // child is the WebView it creates.
        webConfigQRActivity web = Robolectric.buildActivity(webConfigQRActivity.class, started).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.labelplay.example/m/libre04", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPageThatIsNoDedicationIsTakenAsNone() throws Exception
    {
        // Two bodies are tried: a plain HTML error page, and a fragment that starts like JSON but
        // is cut off inside markup.
        for (String page : new String[] { "<html>Error</html>", "<b>{\"tipo\":</b>}" })
        {
            // HttpServer.createContext throws IllegalArgumentException when a context at that path
            // already exists, so the old one is removed first.
            site.removeContext("/");
            site.createContext("/", exchange -> {
                // page.length() counts characters. It equals the UTF-8 byte count here only
                // because both bodies are ASCII.
                exchange.sendResponseHeaders(200, page.length());
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(page.getBytes(StandardCharsets.UTF_8));
                }
            });
            showQr("http://www.labelplay.example/m/video01");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(0, renderer.interactionAStatus);
            assertTrue(activity.qrSearch);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowAlertDialog.reset();
        }
    }
}

/*
 * Runs the app once on a given picture and prints what the screen shows; it asserts nothing. The
 * PNG named by -Dpicture is turned into greyscale and shown to the camera for eight frames with
 * the joven label ahead. The loop then idles until the renderer reaches status 2, a toast appears,
 * a dialog appears, or 300 polls pass.
 */
package com.telvarel.Vinsual.app.VideoPlayback;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import labelsite.LabelSite;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric (the README's start command; not one of the tests): the label site
 * stand-in answers, and the camera sees the picture -Dpicture=<png> with the joven label in view.
 * Prints what the screen then shows.
 */
public class StartApp extends CameraScreen
{
    @Test
    public void start() throws Exception
    {
        // The server is never stopped; it runs until the JVM exits.
        LabelSite.start(new File("stubs/site/labelsite"));
        BufferedImage picture = ImageIO.read(new File(System.getProperty("picture")));
        int width = picture.getWidth(), height = picture.getHeight();
        byte[] grey = new byte[width * height];
        for (int i = 0; i < grey.length; i++)
        {
            int rgb = picture.getRGB(i % width, i / width);
            // This is luma with weights 0.299, 0.587 and 0.114, scaled by 1000 so integer division
            // can be used. For example, pure red (255, 0, 0) gives 299 * 255 / 1000 = 76.
            grey[i] = (byte) ((299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000);
        }
        see(grey, width, height, LABEL_AHEAD, 8);
        // There are at most 300 polls about 10 ms apart, ending early on any of the three
        // outcomes.
        for (int i = 0; i < 300 && renderer.interactionAStatus != 2 && ShadowToast.getLatestToast() == null
            && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        System.out.println("Renderer status: " + renderer.interactionAStatus);
        System.out.println("Dedication: tipo \"" + activity.tipoDedicatoria + "\" " + activity.mMovieName);
        System.out.println("Action helper: " + activity.action_helper.getText());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + (dialog == null ? null : shadowOf(dialog).getMessage()));
        // The started intents are read off one at a time until none are left.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;)
            System.out.println("Activity started: " + started);
    }
}

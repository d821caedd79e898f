package com.telvarel.Vinsual.SampleApplication.utils;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// Reads files for the app in the background.
public class ControlFicheros
{
    private final Handler mMainHandler;

    public ControlFicheros(Application application)
    {
        mMainHandler = new Handler(application.getMainLooper());
    }

    /**
     * Reads the text at the address (source "url") in the background, then calls the receiver's
     * public method(Object) with it on the UI thread. A failed read is logged and calls nothing.
     */
    public void readTextFile(final Object receiver, final String address, String source, final String method)
    {
        // One new thread per call. The result is posted to the main looper, so the receiver runs
        // on the UI thread.
        new Thread(() -> {
            String text;
            try (InputStream in = new URL(address).openStream())
            {
                // The whole body is decoded as UTF-8.
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e)
            {
                Log.e("ControlFicheros", "Failed to read " + address + ": " + e);
                return;
            }
            mMainHandler.post(() -> {
                try
                {
                    // getMethod finds only a public method with exactly one Object parameter, so a
                    // String parameter does not match. A failure here is thrown on the UI thread.
                    receiver.getClass().getMethod(method, Object.class).invoke(receiver, text);
                } catch (ReflectiveOperationException e)
                {
                    throw new RuntimeException(e);
                }
            });
        }).start();
    }
}

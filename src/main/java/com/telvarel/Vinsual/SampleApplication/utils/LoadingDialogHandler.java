package com.telvarel.Vinsual.SampleApplication.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

// Shows (message 1) or hides (message 0) the loading indicator, on the main thread.
public final class LoadingDialogHandler extends Handler
{
    /**
     * Must be set before the first message arrives.
     */
    public View mLoadingDialogContainer;

    public LoadingDialogHandler(Activity activity)
    {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Any what other than 1 hides the container.
        mLoadingDialogContainer.setVisibility(msg.what == 1 ? View.VISIBLE : View.GONE);
    }
}

package com.telvarel.Vinsual.SampleApplication.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

// The GL view the AR renderer draws on: OpenGL ES 2.
public class SampleApplicationGLView extends GLSurfaceView
{
    public SampleApplicationGLView(Context context)
    {
        super(context);
    }

    // A translucent view gets an RGBA 8888 surface that shows what lies behind it.
    public void init(boolean translucent, int depth, int stencil)
    {
        // Like the config chooser, this must be called before setRenderer.
        setEGLContextClientVersion(2);
        if (translucent)
        {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
        } else
            setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
    }
}

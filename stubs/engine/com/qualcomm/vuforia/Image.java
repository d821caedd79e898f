/* Stand-in for the AR engine's camera image: greyscale (format 4), one byte a pixel. */
package com.qualcomm.vuforia;

import java.nio.ByteBuffer;

public class Image
{
    private final byte[] pixels;
    private final int width, height;

    Image(byte[] pixels, int width, int height)
    {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int getFormat()
    {
        return 4;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public ByteBuffer getPixels()
    {
        return ByteBuffer.wrap(pixels);
    }
}

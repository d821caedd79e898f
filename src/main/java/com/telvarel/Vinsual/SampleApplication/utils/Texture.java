/*
 * Decodes an image from the app's assets or from any stream into a direct byte buffer of RGBA
 * bytes, row by row from the top, and stores its width and height. The renderer later uploads the
 * buffer with glTexImage2D and keeps the GL name in mTextureID. Read failures return null, and a
 * missing asset also writes a log line.
 */
package com.telvarel.Vinsual.SampleApplication.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// A decoded image, as RGBA bytes for the renderer to upload.
public class Texture
{
    public int mWidth;
    public int mHeight;
    public ByteBuffer mData;
    public int[] mTextureID = new int[1];

    // Null when the asset can't be read.
    public static Texture loadTextureFromApk(String fileName, AssetManager assets)
    {
        try (InputStream in = assets.open(fileName, AssetManager.ACCESS_BUFFER))
        {
            return loadTexture(in);
        } catch (IOException e)
        {
            Log.e("Texture", "Failed to read " + fileName);
            return null;
        }
    }

    // Null when the stream holds no image.
    public static Texture loadTexture(InputStream in)
    {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null)
            return null;

        Texture texture = new Texture();
        texture.mWidth = bitmap.getWidth();
        texture.mHeight = bitmap.getHeight();
        int[] pixels = new int[texture.mWidth * texture.mHeight];
        bitmap.getPixels(pixels, 0, texture.mWidth, 0, 0, texture.mWidth, texture.mHeight);
        texture.mData = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        // Android pixels are ARGB ints, and the bytes are reordered to R, G, B, A; for example,
        // 0x80FF2010 becomes FF, 20, 10, 80.
        for (int argb : pixels)
            texture.mData.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb)
                .put((byte) (argb >>> 24));
        // Rewound so that the upload reads from the first byte.
        texture.mData.rewind();
        return texture;
    }
}

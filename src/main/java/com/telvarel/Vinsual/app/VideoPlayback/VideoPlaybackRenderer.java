/*
 * On the GL thread, each frame draws the camera background and then one textured quad over every
 * tracked image target. The texture or live movie frame for each quad follows the interaction
 * status and the activity's tipoDedicatoria. Each tracking result is stored in the JOVEN or
 * RESERVA slot, whose pose and half size are kept in public arrays that tap testing reads. Movie
 * loads requested from other threads are only recorded here; onDrawFrame carries them out because
 * the video textures belong to the GL context. onSurfaceCreated must run before drawing, since it
 * builds the programs and uploads the textures.
 */
package com.telvarel.Vinsual.app.VideoPlayback;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.telvarel.Vinsual.R;
import com.telvarel.Vinsual.SampleApplication.SampleApplicationSession;
import com.telvarel.Vinsual.SampleApplication.utils.Texture;
import com.telvarel.Vinsual.app.VideoPlayback.VideoPlayerHelper.MEDIA_STATE;
import com.qualcomm.vuforia.ImageTarget;
import com.qualcomm.vuforia.Renderer;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Tool;
import com.qualcomm.vuforia.TrackableResult;
import com.qualcomm.vuforia.Vec2F;
import com.qualcomm.vuforia.Vuforia;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws, on each tracked label, what the interaction status calls for: 0 no dedication, 1 key read
 * and fetching, 2 dedication known, 3 dedication open.
 */
public class VideoPlaybackRenderer implements GLSurfaceView.Renderer
{
    private static final int NUM_TARGETS = VideoPlayback.NUM_TARGETS;

    // Textures by their index in VideoPlayback.loadTextures
    private static final int PLAY = 2, BUSY = 3, ERROR = 4, PLAY_ANIM = 7, INTERROGANTE = 42,
        PLAY_TEXTO = 46, PLAY_TEXTO_IMAGE = 47;

    // Turn of the quad per VideoPlayback.positionScreenOfSensors, so that it reads upright
    private static final float[] SCREEN_ANGLES = { 0, 180, 90, -90 };

    /**
     * Both programs share this vertex stage: each vertex is multiplied by the mvp matrix that
     * drawQuad builds, and its texture coordinate is passed through unchanged.
     */
    private static final String VERTEX_SHADER = "attribute vec4 vertex; attribute vec2 coord;"
        + " uniform mat4 mvp; varying vec2 texCoord;"
        + " void main() { gl_Position = mvp * vertex; texCoord = coord; }";
    private static final String FRAGMENT_SHADER = "precision mediump float; varying vec2 texCoord;"
        + " uniform sampler2D tex; void main() { gl_FragColor = texture2D(tex, texCoord); }";
    /**
     * Movie frames arrive in an external OES texture fed by a SurfaceTexture, which needs this
     * extension and samplerExternalOES instead of sampler2D.
     */
    private static final String VIDEO_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
        + "precision mediump float; varying vec2 texCoord;"
        + " uniform samplerExternalOES tex; void main() { gl_FragColor = texture2D(tex, texCoord); }";

    /**
     * A unit square in the z = 0 plane with corners from (-1,-1) to (1,1), in order for
     * GL_TRIANGLE_FAN; drawQuad scales it by the half sizes so that it covers the whole target.
     */
    private static final FloatBuffer QUAD = floatBuffer(-1, -1, 0, 1, -1, 0, 1, 1, 0, -1, 1, 0);
    /**
     * Bitmap rows are uploaded top row first at t = 0, so the bottom corners take t = 1 and the
     * image stays upright.
     */
    private static final FloatBuffer QUAD_TEX_COORDS = floatBuffer(0, 1, 1, 1, 1, 0, 0, 0);

    public SampleApplicationSession vuforiaAppSession;
    /**
     * Until this is true, onDrawFrame draws nothing at all, not even the camera background.
     */
    public boolean mIsActive = false;
    /**
     * Recomputed on every drawn frame: true when at least one target was tracked in that frame.
     */
    public boolean canTap = false;
    /**
     * Holds a value from 0 to 3 as in the class comment; set it through changeStatus so that the
     * activity receives the matching changes.
     */
    public int interactionAStatus = 0;

    // Per target, as last drawn
    public float[][] modelViewMatrix = new float[NUM_TARGETS][16];
    /**
     * modelViewMatrix turned about z by the SCREEN_ANGLES entry. drawQuad uses this turned matrix,
     * while isTapOnScreenInsideTrackable uses the unturned one.
     */
    public float[][] modelViewMatrixKeyframeTransMatrix = new float[NUM_TARGETS][16];
    /**
     * Half width and height of each target, set to zero in any frame in which the target is not
     * tracked.
     */
    public Vec2F[] targetPositiveDimensions = new Vec2F[NUM_TARGETS];
    /**
     * External OES textures created in onSurfaceCreated, one per target, which the players'
     * SurfaceTextures fill.
     */
    public int[] videoPlaybackTextureID = new int[NUM_TARGETS];
    /**
     * Set once a playing movie's frame has been taken into its texture; until then the still
     * overlay is drawn in its place.
     */
    public boolean[] showVideo = new boolean[NUM_TARGETS];

    private final VideoPlayback mActivity;
    private Vector<Texture> mTextures;
    private final VideoPlayerHelper[] mVideoPlayerHelper = new VideoPlayerHelper[NUM_TARGETS];

    // The last load requested for each target, done on the GL thread
    private final String[] mMovieName = new String[NUM_TARGETS];
    private final int[] mSeekPosition = new int[NUM_TARGETS];
    private final boolean[] mPlayImmediately = new boolean[NUM_TARGETS];
    /**
     * Set by requestLoad and by onSurfaceCreated, and cleared by the next frame whether or not
     * that frame loaded anything.
     */
    private final boolean[] mLoadRequested = new boolean[NUM_TARGETS];

    // The tipo "3" image, once fetched, and its GL texture
    private volatile Texture mDedicationImage;
    /**
     * 0 means the image is not uploaded yet. onDrawFrame uploads the fetched image once, and
     * onSurfaceCreated resets the value so the image is uploaded again into the new context.
     */
    private int mDedicationImageTextureID = 0;

    private int mProgram, mVideoProgram;
    /**
     * Counts drawn frames and drives the animations in textureFor.
     */
    private int mFrameCount = 0;

    public VideoPlaybackRenderer(VideoPlayback activity, SampleApplicationSession session)
    {
        mActivity = activity;
        vuforiaAppSession = session;
        for (int i = 0; i < NUM_TARGETS; i++)
            targetPositiveDimensions[i] = new Vec2F();
        // Starts in status 0, so from the start the activity gets the QR helper text and the focus
        // indicator.
        changeStatus(0);
    }

    public void setTextures(Vector<Texture> textures)
    {
        // Must be set before onSurfaceCreated, which uploads every texture in the list; textureFor
        // indexes the list by the constants above.
        mTextures = textures;
    }

    public void setVideoPlayerHelper(int target, VideoPlayerHelper helper)
    {
        // onDrawFrame uses this helper for its target whenever the dedication is a movie, so each
        // slot needs a helper in that case.
        mVideoPlayerHelper[target] = helper;
    }

    // The movie is loaded on the GL thread, which holds the texture it plays on.
    public void requestLoad(int target, String movieName, String movieImage, int seekPosition,
        boolean playImmediately)
    {
        mMovieName[target] = movieName;
        mSeekPosition[target] = seekPosition;
        mPlayImmediately[target] = playImmediately;
        mLoadRequested[target] = true;
    }

    // Sets the status and does its work on the overlay.
    public void changeStatus(int status)
    {
        interactionAStatus = status;
        // The QR search runs only while there is no dedication.
        if (status != 0)
            mActivity.qrSearch = false;
        mActivity.triggerAutofocus = status == 0;
        if (status == 0)
            mActivity.showFocus();
        else
            mActivity.hideFocus();

        String tipo = mActivity.tipoDedicatoria;
        // Status 1 has no case here and changes only the focus and QR flags set above.
        switch (status)
        {
        case 0:
            mActivity.setActionHelper(mActivity.getString(R.string.helper_qr));
            mActivity.appearActionHelper();
            break;
        // Dedication known: every target is asked to load the activity's movie from position 0
        // without playing it; onDrawFrame carries out the loads only when tipo is "1".
        case 2:
            for (int i = 0; i < NUM_TARGETS; i++)
                requestLoad(i, mActivity.mMovieName, mActivity.mMovieImage, 0, false);
            mActivity.setActionHelper(mActivity.getString(R.string.helper_tap));
            mActivity.appearActionHelper();
            mActivity.lightActionHelper();
            break;
        // Dedication opened: tipo "2" and tipo "3" show mMovieName as the helper text, and tipo
        // "3" also fetches mMovieImage in the background for textureFor to draw.
        case 3:
            if (tipo.equals("2") || tipo.equals("3"))
                mActivity.setActionHelper(mActivity.mMovieName);
            if (tipo.equals("3"))
                fetchDedicationImage(mActivity.mMovieImage);
            mActivity.showReset();
            break;
        }
    }

    /**
     * The image is decoded on a new thread and published through the volatile field, and
     * onDrawFrame uploads it. A failed read is only logged, while data that is not an image sets
     * the field to null.
     */
    private void fetchDedicationImage(final String address)
    {
        new Thread(() -> {
            try (InputStream in = new URL(address).openStream())
            {
                mDedicationImage = Texture.loadTexture(in);
            } catch (Exception e)
            {
                Log.e("VideoPlaybackRenderer", "Failed to read " + address + ": " + e);
            }
        }).start();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        Vuforia.onSurfaceCreated();
        // Blending by source alpha lets the transparent parts of the overlay textures show the
        // camera image underneath.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mProgram = createProgram(FRAGMENT_SHADER);
        mVideoProgram = createProgram(VIDEO_FRAGMENT_SHADER);

        // Every texture is uploaded again on each new surface, replacing the GL names from the
        // previous context.
        for (Texture t : mTextures)
            t.mTextureID[0] = uploadTexture(t);
        mDedicationImageTextureID = 0;

        GLES20.glGenTextures(NUM_TARGETS, videoPlaybackTextureID, 0);
        for (int i = 0; i < NUM_TARGETS; i++)
        {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoPlaybackTextureID[i]);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // The players were unloaded while the surface was away: their last load is made again.
            mLoadRequested[i] = mMovieName[i] != null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Vuforia.onSurfaceChanged(width, height);
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        if (!mIsActive)
            return;

        // Movies are loaded and drawn only for tipo "1"; every other tipo draws still textures.
        boolean movie = mActivity.tipoDedicatoria.equals("1");
        for (int i = 0; i < NUM_TARGETS; i++)
        {
            // A pending load binds the player to a new SurfaceTexture on this target's OES texture
            // and prepares the movie; the request is dropped on the next line either way.
            if (mLoadRequested[i] && movie)
            {
                mVideoPlayerHelper[i].setupSurfaceTexture(videoPlaybackTextureID[i]);
                mVideoPlayerHelper[i].load(mMovieName[i], mPlayImmediately[i], mSeekPosition[i]);
            }
            mLoadRequested[i] = false;
            // The newest frame is taken in only while the movie plays, and the first success lets
            // the movie replace the overlay.
            if (movie && mVideoPlayerHelper[i].getStatus() == MEDIA_STATE.PLAYING
                && mVideoPlayerHelper[i].updateVideoData())
                showVideo[i] = true;
        }
        // The upload happens here, once the background fetch has published the image, because GL
        // calls must run on this thread.
        if (mDedicationImage != null && mDedicationImageTextureID == 0)
            mDedicationImageTextureID = uploadTexture(mDedicationImage);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // begin returns the tracking state for this camera frame; begin and end enclose all of the
        // frame's drawing.
        State state = Renderer.getInstance().begin();
        Renderer.getInstance().drawVideoBackground();

        boolean[] tracked = new boolean[NUM_TARGETS];
        for (int r = 0; r < state.getNumTrackableResults(); r++)
        {
            TrackableResult result = state.getTrackableResult(r);
            ImageTarget target = (ImageTarget) result.getTrackable();
            // Any target name other than "joven" maps to RESERVA.
            int i = target.getName().equals("joven") ? VideoPlayback.JOVEN : VideoPlayback.RESERVA;
            tracked[i] = true;
            modelViewMatrix[i] = Tool.convertPose2GLMatrix(result.getPose()).getData();
            float[] size = target.getSize().getData();
            // Stores half sizes; a 20 by 10 target gives (10, 5), which scales the unit quad to
            // the full target.
            targetPositiveDimensions[i].setData(new float[] { size[0] / 2, size[1] / 2 });
            modelViewMatrixKeyframeTransMatrix[i] = modelViewMatrix[i].clone();
            // positionScreenOfSensors picks the angle; for example, 2 gives a turn of 90 degrees
            // about the target's normal.
            Matrix.rotateM(modelViewMatrixKeyframeTransMatrix[i], 0,
                SCREEN_ANGLES[mActivity.positionScreenOfSensors], 0, 0, 1);
        }

        canTap = false;
        for (int i = 0; i < NUM_TARGETS; i++)
        {
            if (!tracked[i])
            {
                // An untracked target loses its size so the tap test cannot hit it, but it keeps
                // its last matrices.
                targetPositiveDimensions[i].setData(new float[] { 0, 0 });
                continue;
            }
            canTap = true;
            // The live frame replaces the overlay only when the dedication is open, tipo is "1"
            // and a frame has arrived.
            if (interactionAStatus == 3 && movie && showVideo[i])
                drawQuad(i, mVideoProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoPlaybackTextureID[i]);
            else
                drawQuad(i, mProgram, GLES20.GL_TEXTURE_2D, textureFor(i));
        }
        // In status 0 the QR search is switched on as soon as a target is seen; changeStatus
        // switches it off in every other status.
        if (interactionAStatus == 0 && canTap)
            mActivity.qrSearch = true;

        Renderer.getInstance().end();
        mFrameCount++;
    }

    // The GL texture drawn on target i in the present status; animations step every 8 frames.
    private int textureFor(int i)
    {
        String tipo = mActivity.tipoDedicatoria;
        // With mFrameCount 37, step is 4: status 0 picks INTERROGANTE + 0, cycling through 42 to
        // 45, and a prepared movie picks PLAY_ANIM + 4, cycling through 7 to 13.
        int step = mFrameCount / 8;
        int index;
        // Status 0 and status 1 take precedence over tipo. Status 2, and any status 3 not matched
        // below, fall through to the play texture for the tipo: "1" gives PLAY, "2" gives
        // PLAY_TEXTO and any other value gives PLAY_TEXTO_IMAGE.
        if (interactionAStatus == 0)
            index = INTERROGANTE + step % 4;
        else if (interactionAStatus == 1)
            index = BUSY;
        else if (tipo.equals("1") && interactionAStatus == 3)
        {
            MEDIA_STATE state = mVideoPlayerHelper[i].getStatus();
            // NOT_READY shows BUSY and ERROR shows ERROR; every other player state shows the play
            // animation.
            index = state == MEDIA_STATE.NOT_READY ? BUSY
                : state == MEDIA_STATE.ERROR ? ERROR : PLAY_ANIM + step % 7;
        } else if (tipo.equals("3") && interactionAStatus == 3 && mDedicationImageTextureID != 0)
            return mDedicationImageTextureID;
        else
            index = tipo.equals("1") ? PLAY : tipo.equals("2") ? PLAY_TEXTO : PLAY_TEXTO_IMAGE;
        return mTextures.get(index).mTextureID[0];
    }

    /**
     * Scales the turned pose by the half sizes so that the unit quad spans the target, multiplies
     * it by the session's projection, and draws a triangle fan with the given program and texture
     * bound to unit 0.
     */
    private void drawQuad(int target, int program, int textureTarget, int textureID)
    {
        float[] size = targetPositiveDimensions[target].getData();
        float[] modelView = modelViewMatrixKeyframeTransMatrix[target].clone();
        Matrix.scaleM(modelView, 0, size[0], size[1], 1);
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, vuforiaAppSession.getProjectionMatrix().getData(), 0, modelView, 0);

        GLES20.glUseProgram(program);
        int vertex = GLES20.glGetAttribLocation(program, "vertex");
        int coord = GLES20.glGetAttribLocation(program, "coord");
        GLES20.glVertexAttribPointer(vertex, 3, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, QUAD_TEX_COORDS);
        GLES20.glEnableVertexAttribArray(vertex);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureID);
        // The sampler reads texture unit 0, where the texture was just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "mvp"), 1, false, mvp, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(vertex);
        GLES20.glDisableVertexAttribArray(coord);
    }

    /**
     * Creates a linear-filtered 2D texture from the RGBA bytes and returns its name to the caller.
     * It needs a current GL context, and its only callers here are onSurfaceCreated and
     * onDrawFrame.
     */
    private static int uploadTexture(Texture texture)
    {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, texture.mWidth, texture.mHeight, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.mData);
        return id[0];
    }

    /**
     * Links the shared vertex shader with the given fragment shader; both programs use the
     * attribute and uniform names that drawQuad looks up.
     */
    private static int createProgram(String fragmentShader)
    {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compileShader(int type, String source)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Builds a direct, native-order buffer as GL client arrays require; rewind returns the
     * position to 0 so that drawing reads from the first value.
     */
    private static FloatBuffer floatBuffer(float... values)
    {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        buffer.put(values).rewind();
        return buffer;
    }
}

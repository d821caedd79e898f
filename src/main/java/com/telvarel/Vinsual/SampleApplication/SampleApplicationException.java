/*
 * Carries which step of the AR session failed as one of the four codes below, together with the
 * message that getString returns; SampleApplicationSession builds it and either passes it to
 * onInitARDone or throws it.
 */
package com.telvarel.Vinsual.SampleApplication;

// A failure of the AR session: a code and a message.
public class SampleApplicationException extends Exception
{
    public static final int INITIALIZATION_FAILURE = 0;
    public static final int LOADING_TRACKERS_FAILURE = 1;
    public static final int CAMERA_INITIALIZATION_FAILURE = 2;
    public static final int UNLOADING_TRACKERS_FAILURE = 3;

    private final int mCode;

    public SampleApplicationException(int code, String description)
    {
        super(description);
        mCode = code;
    }

    public String getString()
    {
        return getMessage();
    }
}

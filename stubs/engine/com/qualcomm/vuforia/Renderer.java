/*
 * Stand-in for the AR engine's renderer: begin() gives the State of the last capture. No camera
 * picture reaches the GL surface, so the video background draws nothing.
 */
package com.qualcomm.vuforia;

public class Renderer
{
    private static final Renderer instance = new Renderer();
    volatile State state = new State(null, null);

    public static Renderer getInstance()
    {
        return instance;
    }

    public State begin()
    {
        return state;
    }

    public void end() {}

    public void drawVideoBackground() {}
}

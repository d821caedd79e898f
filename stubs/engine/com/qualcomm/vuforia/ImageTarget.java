/* Stand-in for the AR engine's image target: its name and size in the data set. */
package com.qualcomm.vuforia;

public class ImageTarget
{
    private final String name;
    private final Vec2F size;

    ImageTarget(String name, Vec2F size)
    {
        this.name = name;
        this.size = size;
    }

    public String getName()
    {
        return name;
    }

    public Vec2F getSize()
    {
        return size;
    }
}

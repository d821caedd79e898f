/* Stand-in for the AR engine's camera frame: the images of one capture. */
package com.qualcomm.vuforia;

public class Frame
{
    private final Image[] images;

    Frame(Image... images)
    {
        this.images = images;
    }

    public int getNumImages()
    {
        return images.length;
    }

    public Image getImage(int index)
    {
        return images[index];
    }
}

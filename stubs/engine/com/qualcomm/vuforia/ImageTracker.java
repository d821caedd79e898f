/* Stand-in for the AR engine's image tracker: it tracks the targets of its active data set. */
package com.qualcomm.vuforia;

public class ImageTracker extends Tracker
{
    DataSet active;

    public static int getClassType()
    {
        return 1;
    }

    public DataSet createDataSet()
    {
        return new DataSet();
    }

    public boolean destroyDataSet(DataSet dataSet)
    {
        return dataSet != active;
    }

    public boolean activateDataSet(DataSet dataSet)
    {
        if (active != null)
            return false;
        active = dataSet;
        return true;
    }

    public boolean deactivateDataSet(DataSet dataSet)
    {
        if (dataSet != active)
            return false;
        active = null;
        return true;
    }

    public DataSet getActiveDataSet()
    {
        return active;
    }
}

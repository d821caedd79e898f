package com.telvarel.Vinsual.ui.SampleAppMenu;

// An activity that handles the commands of its menu.
public interface SampleAppMenuInterface
{
    boolean menuProcess(int command);
}

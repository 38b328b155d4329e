package com.sun.java.swing.plaf.windows;

import javax.swing.LookAndFeel;

/**
 * Stand-in for the JDK's Windows look and feel, which the JDK ships on Windows only. Like the real
 * one off Windows, it is not supported here, so UIManager.setLookAndFeel refuses it with
 * UnsupportedLookAndFeelException and the current look stays.
 */
public class WindowsLookAndFeel extends LookAndFeel {

    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }

    public String getDescription() {
        return "Stand-in for the Windows look and feel";
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    public boolean isSupportedLookAndFeel() {
        return false;
    }
}

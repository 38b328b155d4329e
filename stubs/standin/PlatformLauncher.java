package standin;

import java.awt.Toolkit;
import java.security.Security;

import selnenia.core.Websigner;

/**
 * Stand-in launcher for macOS and Windows: opens the signer dialog as on the platform named by
 * the first argument ("Mac OS X" or "Windows 10") on this machine. AWT starts first, under the
 * real os.name (a -Dos.name on the command line breaks the JDK's font setup here); then os.name
 * is set, the Windows-MY stand-in is registered, and Websigner opens as its main opens it.
 */
public class PlatformLauncher {

    public static void main(String[] args) {
        Toolkit.getDefaultToolkit();
        System.setProperty("os.name", args[0]);
        Security.addProvider(new WindowsMyProvider());
        Websigner.main(new String[0]);
    }
}

package selnenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.io.File;
import java.security.Security;
import java.util.concurrent.FutureTask;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import selnenia.Gui;
import selnenia.Store;
import standin.WindowsMyProvider;

/**
 * The signer dialog as on macOS and Windows, with os.name set as stubs/standin/PlatformLauncher
 * sets it.
 */
public class WebsignerPlatformTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String osName = System.getProperty("os.name");

    @Before
    public void startAwt() {
        Toolkit.getDefaultToolkit();
        Security.addProvider(new WindowsMyProvider());
        Store.keystoreEntry = null;
        Store.privatekey = null;
    }

    @After
    public void restore() throws Exception {
        Gui.closeAll();
        System.setProperty("os.name", osName);
        System.clearProperty("windowsmy.file");
    }

    private static Websigner decryptFirstRow(FutureTask<Websigner> opened) throws Exception {
        WebsignerLinuxTest.selectFirstRow(WebsignerLinuxTest.certificateTable());
        Gui.click("Decrypt");
        Websigner signer = opened.get();
        assertEquals("1", signer.getSignerStatus());
        assertTrue(Store.keystoreEntry.isReady());
        assertEquals(Store.keystoreEntry.getPrivateKey(), Store.privatekey);
        return signer;
    }

    @Test(timeout = 120000)
    public void macDecryptsWithAKeyFromTheToken() throws Exception {
        System.setProperty("os.name", "Mac OS X");
        FutureTask<Websigner> opened = Gui.open(() -> new Websigner("file.enc"));
        Gui.enterPin(WebsignerLinuxTest.TOKEN_PIN, "OK");
        decryptFirstRow(opened);
    }

    @Test(timeout = 120000)
    public void windowsDecryptsWithAKeyFromTheUsersStore() throws Exception {
        File store = new File(folder.getRoot(), "my.p12");
        TestKeys.addKeyPair(store, "asha", "Asha Rao");
        System.setProperty("windowsmy.file", store.getPath());
        System.setProperty("windowsmy.password", TestKeys.PASSWORD);
        System.setProperty("os.name", "Windows 10");

        decryptFirstRow(Gui.open(() -> new Websigner("file.enc")));
        assertEquals("CN=Asha Rao,O=Example Corp", Store.keystoreEntry.getCertificate().getSubjectX500Principal().getName());
    }

    @Test(timeout = 60000)
    public void windowsWithoutAStoreSaysSoAndStaysHidden() throws Exception {
        System.setProperty("os.name", "Windows 10");

        Websigner signer = Gui.open(() -> new Websigner("file.enc")).get();
        assertFalse(signer.isVisible());
        JTable table = Gui.in(signer, JTable.class, any -> true);
        assertEquals("Windows Store init failed", table.getColumnName(0));
    }
}

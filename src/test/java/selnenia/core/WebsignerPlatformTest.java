/*
 * Runs the signer dialog under a faked os.name to check its macOS path (token PIN) and its Windows
 * paths (a Windows-MY store read from a temporary PKCS12 file, and the give-up cases). Every test
 * starts AWT before changing os.name and restores the property afterwards, because all tests share
 * one JVM. Store's static key fields are reset before each test, and decryptFirstRow holds the
 * success checks both platforms share.
 */
package selnenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.Security;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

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

    /**
     * Captured before any test changes it, so restore can put the real value back.
     */
    private final String osName = System.getProperty("os.name");

    @Before
    public void startAwt() {
        // Starts AWT under the real os.name, before a test fakes it.
        Toolkit.getDefaultToolkit();
        // Security.addProvider returns -1 without adding anything when a provider of that name is
        // already installed, so running this before every test registers it once.
        Security.addProvider(new WindowsMyProvider());
        // Store's fields are static and outlive a test; clearing them makes the checks in
        // decryptFirstRow see only this test's result.
        Store.keystoreEntry = null;
        Store.privatekey = null;
    }

    @After
    public void restore() throws Exception {
        Gui.closeAll();
        System.setProperty("os.name", osName);
        // Without this, a later test would find the previous test's store file.
        System.clearProperty("windowsmy.file");
    }

    /**
     * Selects the first certificate, clicks Decrypt, waits through finished for the dialog to end,
     * then checks status "1" and that Store holds the chosen entry's private key.
     */
    private static Websigner decryptFirstRow(Callable<Websigner> finished) throws Exception {
        WebsignerLinuxTest.selectFirstRow(WebsignerLinuxTest.certificateTable());
        Gui.click("Decrypt");
        Websigner signer = finished.call();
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
        decryptFirstRow(opened::get);
    }

    @Test(timeout = 120000)
    public void windowsDecryptsWithAKeyFromTheUsersStore() throws Exception {
        File store = new File(folder.getRoot(), "my.p12");
        TestKeys.addKeyPair(store, "asha", "Asha Rao");
        System.setProperty("windowsmy.file", store.getPath());
        System.setProperty("windowsmy.password", TestKeys.PASSWORD);
        System.setProperty("os.name", "Windows 10");

        // As stubs/standin/PlatformLauncher opens it: main releases the dialog after Decrypt.
        Websigner.main(new String[0]);
        // main returns nothing, so the dialog is found as the window that holds the certificate
        // table.
        Websigner opened = (Websigner) SwingUtilities.getWindowAncestor(WebsignerLinuxTest.certificateTable());
        decryptFirstRow(() -> {
            // The dialog is not handed back through a future here, so the test treats it as
            // finished once it is no longer displayable.
            Gui.waitUntil(() -> !opened.isDisplayable());
            return opened;
        });
        assertEquals("CN=Asha Rao,O=Example Corp", Store.keystoreEntry.getCertificate().getSubjectX500Principal().getName());
    }

    @Test(timeout = 60000)
    public void windowsWithoutAStoreOrACertificateGivesUp() throws Exception {
        System.setProperty("os.name", "Windows 10");

        Websigner signer = Gui.open(() -> new Websigner("file.enc")).get();
        assertFalse(signer.isVisible());
        JTable table = Gui.in(signer, JTable.class, any -> true);
        assertEquals("Windows Store init failed", table.getColumnName(0));
        assertEquals("-1", signer.getSignerStatus());

        // A PKCS12 file that loads but holds no entries gives the second give-up path: the store
        // opens, but there is no certificate to pick.
        File empty = new File(folder.getRoot(), "empty.p12");
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        keystore.load(null, null);
        try (FileOutputStream out = new FileOutputStream(empty)) {
            keystore.store(out, TestKeys.PASSWORD.toCharArray());
        }
        System.setProperty("windowsmy.file", empty.getPath());
        System.setProperty("windowsmy.password", TestKeys.PASSWORD);
        signer = Gui.open(() -> new Websigner("file.enc")).get();
        assertFalse(signer.isVisible());
        assertEquals("-1", signer.getSignerStatus());
    }
}

/*
 * Drives the Websigner dialog against a PKCS#11 token holding keys for "Asha Rao" and "Ben Iyer",
 * opened with TOKEN_PIN. Each test types the PIN, waits for the certificate table to fill, then
 * acts on it. Decrypt or View Certificate without a selected row is expected to warn. Decrypt with
 * a row is expected to close the dialog with status "1", leaving a ready KeystoreEntry and its
 * private key in Store. View Certificate is expected to open a CertViewer, and closing the window
 * asks before exiting.
 */
package selnenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import selnenia.Gui;
import selnenia.Store;

/**
 * The signer dialog on the SoftHSM2 stand-in token that stubs/softhsm-token.sh makes.
 */
public class WebsignerLinuxTest {

    /** The PIN that .ci/run and the README give stubs/softhsm-token.sh. */
    static final String TOKEN_PIN = "1234";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void resetStore() {
        // Store is static, so clearing the entry and key means a ready entry found afterwards can
        // only have come from this test's dialog.
        Store.isFolder = false;
        Store.input = null;
        Store.keystoreEntry = null;
        Store.privatekey = null;
    }

    @After
    public void closeWindows() throws Exception {
        Gui.closeAll();
    }

    /** Waits for the signer dialog's table, which fills once the token is open. */
    static JTable certificateTable() throws InterruptedException {
        // Rows appear only once the token is open; matching on a filled table makes find() wait,
        // up to 20 seconds, past the empty table shown before that.
        return Gui.find(JTable.class, table -> table.getRowCount() > 0);
    }

    static void selectFirstRow(JTable table) throws Exception {
        // invokeAndWait makes the selection on the event thread and returns only after it is made,
        // so the next click sees the row selected.
        java.awt.EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
    }

    /**
     * This timeout bounds the whole test, including the PIN entry, the token load and
     * opened.get().
     */
    @Test(timeout = 120000)
    public void decryptLeavesTheChosenKeyInStore() throws Exception {
        Store.isFolder = true;
        File encrypted = folder.newFile("letter.txt.enc");
        // In folder mode the input area is expected to list only the ".enc" file, each path
        // followed by a newline; notes.txt is left out.
        folder.newFile("notes.txt");
        FutureTask<Websigner> opened = Gui.open(() -> new Websigner(folder.getRoot().getPath()));

        Gui.enterPin(TOKEN_PIN, "OK");
        JTable table = certificateTable();
        assertEquals("Issued To", table.getColumnName(0));
        assertEquals(new HashSet<Object>(Arrays.asList("Asha Rao", "Ben Iyer")),
                new HashSet<Object>(Arrays.asList(table.getValueAt(0, 0), table.getValueAt(1, 0))));
        JTextArea input = Gui.in(SwingUtilities.getWindowAncestor(table), JTextArea.class, any -> true);
        assertEquals(encrypted.getAbsolutePath() + "\n", input.getText());

        Gui.click("Decrypt");
        // Without a selected row, Decrypt is expected to show this message and leave the dialog
        // open.
        assertEquals("Please select the certificate", Gui.answer(JOptionPane.OK_OPTION));
        selectFirstRow(table);
        Gui.click("Decrypt");

        Websigner signer = opened.get();
        assertEquals("1", signer.getSignerStatus());
        assertFalse(signer.isVisible());
        assertTrue(Store.keystoreEntry.isReady());
        // assertSame requires the key in Store to be the very object held by the entry, not an
        // equal copy.
        assertSame(Store.keystoreEntry.getPrivateKey(), Store.privatekey);
        // stubs/softhsm-token.sh names each key by its holder, so the row's name is its alias.
        assertEquals(table.getValueAt(0, 0), Store.keystoreEntry.getAlias());
        assertTrue(Store.keystoreEntry.getCertificate().getSubjectX500Principal().getName()
                .startsWith("CN=" + table.getValueAt(0, 0)));
    }

    @Test(timeout = 120000)
    public void viewCertificateShowsTheSelectedRow() throws Exception {
        // A single file path, without folder mode, since isFolder was reset to false.
        FutureTask<Websigner> opened = Gui.open(() -> new Websigner("file.enc"));
        Gui.enterPin(TOKEN_PIN, "OK");
        JTable table = certificateTable();

        Gui.click("View Certificate");
        assertEquals("Please select the certificate", Gui.answer(JOptionPane.OK_OPTION));
        selectFirstRow(table);
        Gui.click("View Certificate");
        String subject = "Subject: CN=" + table.getValueAt(0, 0) + ",O=Example Corp,C=IN";
        JTextArea details = Gui.find(JTextArea.class, area -> area.getText().startsWith(subject));
        emas.certviewer.CertViewer viewer = (emas.certviewer.CertViewer) SwingUtilities.getWindowAncestor(details);
        java.awt.EventQueue.invokeLater(() -> viewer.dispatchEvent(
                new java.awt.event.WindowEvent(viewer, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // The viewer must be gone before the signer is closed, so that answer() finds the exit
        // question and not another window's pane.
        Gui.waitUntil(() -> !viewer.isShowing());

        Websigner signer = (Websigner) SwingUtilities.getWindowAncestor(table);
        java.awt.EventQueue.invokeLater(() -> signer.dispatchEvent(
                new java.awt.event.WindowEvent(signer, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // NO to the exit question is expected to keep the signer open, with its status still "1".
        assertEquals("Do you want to exit ?", Gui.answer(JOptionPane.NO_OPTION));
        // The empty task runs after any events the NO answer queued, so isShowing() is read only
        // once they are done.
        java.awt.EventQueue.invokeAndWait(() -> { });
        assertTrue(signer.isShowing());
        assertEquals("1", signer.getSignerStatus());

        Gui.click("Exit");
        Gui.answer(JOptionPane.YES_OPTION);
        assertEquals("-1", opened.get().getSignerStatus());
    }

    @Test(timeout = 120000)
    public void theHostsPrivilegedActionOpensTheSigner() throws Exception {
        Store.isFolder = true;
        // This test passes no path to a constructor; the privileged action is expected to take its
        // input folder from Store.input.
        Store.input = folder.getRoot().getPath();
        File encrypted = folder.newFile("report.pdf.enc");
        // report.pdf has no ".enc" ending, so the input area is expected to list only
        // report.pdf.enc.
        folder.newFile("report.pdf");
        // run() is called on the event thread, and the test later reads the Websigner it returns.
        FutureTask<Object> run = Gui.open(() -> new WebsignerPrivilegedAction().run());
        Gui.enterPin(TOKEN_PIN, "OK");
        JTable table = certificateTable();
        JTextArea input = Gui.in(SwingUtilities.getWindowAncestor(table), JTextArea.class, any -> true);
        assertEquals(encrypted.getAbsolutePath() + "\n", input.getText());
        selectFirstRow(table);
        Gui.click("Decrypt");

        // run() returns once Decrypt has closed the dialog, without showing it again.
        Websigner signer = (Websigner) run.get(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("1", signer.getSignerStatus());
        assertFalse(signer.isVisible());
        assertTrue(Store.keystoreEntry.isReady());
    }
}

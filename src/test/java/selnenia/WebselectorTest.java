/*
 * Drives the Webselector dialog from the test thread through Gui, then checks the paths it leaves
 * in Store and the status it reports. Each test opens the dialog on the event thread, clicks its
 * buttons and answers its choosers and messages. The tests expect getSignerStatus() to give "1"
 * after Encrypt or Decrypt with both paths chosen, and "-1" after Exit or closing the window.
 * Store is reset before each test and every window is disposed after it, so no test sees another's
 * state.
 */
package selnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.FutureTask;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebselectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void resetStore() {
        // Store's fields are static and shared, so each test starts in decrypt mode on a single
        // file with no paths, and sets only what it needs.
        Store.action = "decrypt";
        Store.isFolder = false;
        Store.input = null;
        Store.output = null;
    }

    @After
    public void closeWindows() throws Exception {
        // A failing test can leave a dialog or chooser showing; disposing it keeps the next test's
        // find() from matching it.
        Gui.closeAll();
    }

    /**
     * Gui.waitUntil gives up after 20 seconds per wait; this timeout bounds the whole test,
     * including an opened.get() that would block while the dialog stays open.
     */
    @Test(timeout = 60000)
    public void encryptLeavesTheChosenInputAndOutputInStore() throws Exception {
        Store.action = "encrypt";
        File input = folder.newFile("report.txt");
        File output = folder.newFolder("out");
        // The test expects the constructor to return only once the modal dialog closes, so
        // opened.get() marks the end of the dialog.
        FutureTask<Webselector> opened = Gui.open(Webselector::new);

        Gui.click("Browse Input");
        JFileChooser chooser = Gui.chooser();
        // With action "encrypt" and isFolder false, the input chooser is expected to be titled for
        // encryption and to accept files only.
        assertEquals("File to be Encrypted", chooser.getDialogTitle());
        assertEquals(JFileChooser.FILES_ONLY, chooser.getFileSelectionMode());
        Gui.choose(chooser, input);
        Gui.click("Browse Output");
        Gui.choose(Gui.chooser(), output);
        Gui.click("Encrypt");

        Webselector selector = opened.get();
        assertEquals("1", selector.getSignerStatus());
        assertFalse(selector.isVisible());
        assertEquals(input.getAbsolutePath(), Store.input);
        assertEquals(output.getAbsolutePath(), Store.output);
    }

    @Test(timeout = 60000)
    public void missingPathsKeepTheDialogOpenUntilExit() throws Exception {
        // Folder mode: messages speak of folders and the chooser is expected to pick directories
        // only.
        Store.isFolder = true;
        FutureTask<Webselector> opened = Gui.open(Webselector::new);

        Gui.click("Decrypt");
        assertEquals("Please browse the input folder", Gui.answer(JOptionPane.OK_OPTION));
        Gui.click("Browse Input");
        JFileChooser chooser = Gui.chooser();
        assertEquals("File to be Decrypted", chooser.getDialogTitle());
        assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
        Gui.choose(chooser, folder.getRoot());
        Gui.click("Browse Output");
        // A null file cancels the output chooser, so the output stays unset and the second Decrypt
        // asks for the output folder.
        Gui.choose(Gui.chooser(), null);
        Gui.click("Decrypt");
        assertEquals("Please browse the output Folder", Gui.answer(JOptionPane.OK_OPTION));
        Gui.click("Exit");
        assertEquals("Do you want to exit ?", Gui.answer(JOptionPane.YES_OPTION));

        assertEquals("-1", opened.get().getSignerStatus());
        // An input folder was chosen, yet Store.input stays null, because Exit ends the dialog
        // without saving the paths.
        assertNull(Store.input);
    }

    @Test(timeout = 60000)
    public void mainReleasesTheDialogAfterDecryptInsteadOfShowingItAgain() throws Exception {
        File input = folder.newFile("report.txt.enc");
        // main runs on the test thread; the test expects it to return while the dialog is still
        // showing, then finds the dialog through its Exit button.
        Webselector.main(new String[0]);
        Webselector selector = (Webselector) javax.swing.SwingUtilities.getWindowAncestor(Gui.button("Exit"));

        Gui.click("Browse Input");
        Gui.choose(Gui.chooser(), input);
        Gui.click("Browse Output");
        Gui.choose(Gui.chooser(), folder.getRoot());
        Gui.click("Decrypt");

        // isDisplayable() turns false only when the window is disposed, not merely hidden, so this
        // checks that main does not show the dialog again.
        Gui.waitUntil(() -> !selector.isDisplayable());
        assertEquals(input.getAbsolutePath(), Store.input);
    }

    @Test(timeout = 60000)
    public void closingTheWindowCancels() throws Exception {
        FutureTask<Webselector> opened = Gui.open(Webselector::new);
        Webselector selector = (Webselector) javax.swing.SwingUtilities.getWindowAncestor(Gui.button("Exit"));
        // WINDOW_CLOSING mimics the title-bar close button; no exit question is answered here, and
        // the dialog is still expected to end with "-1".
        EventQueue.invokeLater(() -> selector.dispatchEvent(new WindowEvent(selector, WindowEvent.WINDOW_CLOSING)));

        assertEquals("-1", opened.get().getSignerStatus());
    }
}

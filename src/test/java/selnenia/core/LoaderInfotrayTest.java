/*
 * Checks that Loader and Infotray each show, after change(text), a JLabel holding exactly that
 * text.
 */
package selnenia.core;

import static org.junit.Assert.assertNotNull;

import javax.swing.JLabel;

import org.junit.Test;

public class LoaderInfotrayTest {

    @Test
    public void loaderShowsTheChangedMessage() {
        Loader loader = new Loader(null);
        loader.setVisible(true);
        loader.change("Decrypting 2 of 3");
        // Gui.in searches the whole component tree, so the label may sit in any nested panel.
        assertNotNull(selnenia.Gui.in(loader, JLabel.class, label -> "Decrypting 2 of 3".equals(label.getText())));
        loader.dispose();
    }

    @Test
    public void infotrayShowsTheChangedMessage() {
        Infotray infotray = new Infotray();
        infotray.setVisible(true);
        infotray.change("Decrypted");
        assertNotNull(selnenia.Gui.in(infotray, JLabel.class, label -> "Decrypted".equals(label.getText())));
        infotray.dispose();
    }
}

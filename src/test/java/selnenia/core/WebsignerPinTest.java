package selnenia.core;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;

import org.junit.Test;

import selnenia.Gui;

/**
 * The PIN prompt's branches, in a JVM that has not logged in to the token yet: once a process is
 * logged in, the token takes any PIN.
 */
public class WebsignerPinTest {

    @Test(timeout = 120000)
    public void emptyAndWrongPinsAskAgainAndCancelGivesUp() throws Exception {
        FutureTask<Websigner> opened = Gui.open(() -> new Websigner("file.enc"));

        Gui.enterPin("", "OK");
        assertEquals("Password cannot be empty, Kindly enter token password.", Gui.answer(JOptionPane.OK_OPTION));
        Gui.enterPin("0000", "OK");
        assertEquals("Wrong password. Please enter correct password.", Gui.answer(JOptionPane.OK_OPTION));
        Gui.enterPin(WebsignerLinuxTest.TOKEN_PIN + "9", "Cancel");

        Websigner signer = opened.get();
        assertEquals("-1", signer.getSignerStatus());
    }
}

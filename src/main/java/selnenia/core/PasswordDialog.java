/*
 * Builds a modal password prompt over an owning dialog: a message label above a 20-column password
 * field, with OK and Cancel buttons on the right. Each button records its word in selectedOption
 * and disposes the dialog, which lets the caller's setVisible(true) return. The caller then reads
 * getSelectedOption() and getPassword().
 */
package selnenia.core;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal prompt for the token password. After setVisible(true) returns, getSelectedOption() tells
 * "OK" or "CANCEL"; closing the window counts as "CANCEL".
 */
public class PasswordDialog extends JDialog {

    private final JPasswordField passwordField = new JPasswordField(20);
    /**
     * Starts as "CANCEL", so closing the window, which fires neither listener, reads as cancelled.
     */
    private String selectedOption = "CANCEL";

    public PasswordDialog(JDialog owner, String message) {
        // The true makes the dialog modal, so setVisible(true) blocks until dispose(). The owner
        // must be non-null, since its title is read here.
        super(owner, owner.getTitle(), true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectedOption = "OK";
                dispose();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectedOption = "CANCEL";
                dispose();
            }
        });

        JPanel fields = new JPanel(new BorderLayout(0, 8));
        fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        fields.add(new JLabel(message), BorderLayout.NORTH);
        fields.add(passwordField, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in the password field answers OK.
        getRootPane().setDefaultButton(okButton);
        // pack() must come before setLocationRelativeTo(owner), because the centring uses the
        // packed size; unsized, the dialog would be placed by a zero size.
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * The typed characters; an empty array, never null, when nothing was typed.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public String getSelectedOption() {
        return selectedOption;
    }
}

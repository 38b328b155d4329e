package emas.certviewer;

import java.awt.Frame;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JTextArea;

/**
 * Stand-in for the outside certificate viewer library, which can't be had: a modal dialog showing
 * the details read from the certificate it is given.
 */
public class CertViewer extends JDialog {

    public CertViewer(Frame owner, X509Certificate cert) {
        super(owner, "Certificate", true);
        JTextArea details = new JTextArea(
                "Subject: " + cert.getSubjectX500Principal().getName()
                + "\nIssuer: " + cert.getIssuerX500Principal().getName()
                + "\nSerial number: " + cert.getSerialNumber().toString(16)
                + "\nValid from: " + cert.getNotBefore()
                + "\nValid to: " + cert.getNotAfter()
                + "\nSignature algorithm: " + cert.getSigAlgName()
                + "\nPublic key algorithm: " + cert.getPublicKey().getAlgorithm());
        details.setEditable(false);
        details.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        add(details);
        pack();
        setLocationRelativeTo(owner);
    }
}

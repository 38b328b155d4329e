package selnenia;

import java.security.PrivateKey;

import selnenia.core.KeystoreEntry;

/**
 * Static state shared between the dialogs and their caller. The caller sets the action, the folder
 * mode and the certificate filters before opening a dialog, and reads the chosen paths, key entry
 * and private key once the dialog has returned.
 */
public class Store {

    public static String action = "decrypt";
    public static boolean isFolder = false;
    public static String input;
    public static String output;
    // "" keeps every certificate of the store.
    public static String certificateDetails = "";
    public static String certType = "";
    public static boolean statusflag;
    public static KeystoreEntry keystoreEntry;
    public static PrivateKey privatekey;

    public static String getAction() {
        return action;
    }

    public static boolean getisfolderFlag() {
        return isFolder;
    }

    public static void setInput(String input) {
        Store.input = input;
    }

    public static void setOutput(String output) {
        Store.output = output;
    }

    public static String getCertificateDetails() {
        return certificateDetails;
    }

    public static String getcertType() {
        return certType;
    }

    public static void setStatusflag(boolean statusflag) {
        Store.statusflag = statusflag;
    }

    public static void setKeystoreEntry(KeystoreEntry keystoreEntry) {
        Store.keystoreEntry = keystoreEntry;
    }

    public static void setPrivatekey(PrivateKey privatekey) {
        Store.privatekey = privatekey;
    }
}

package standin;

import java.security.AccessController;

import selnenia.Store;
import selnenia.Webselector;
import selnenia.core.WebsignerPrivilegedAction;

/**
 * Stand-in for the host program that opens the dialogs: sets the action ("encrypt" or
 * "decrypt") and the folder mode ("true" or "false") from its arguments, lets the user pick the
 * input and output, opens the signer dialog through WebsignerPrivilegedAction, and prints what
 * Store holds afterwards.
 */
public class HostExample {

    public static void main(String[] args) {
        Store.action = args[0];
        Store.isFolder = Boolean.parseBoolean(args[1]);
        Webselector selector = new Webselector();
        System.out.println("selector status " + selector.getSignerStatus());
        AccessController.doPrivileged(new WebsignerPrivilegedAction());
        System.out.println("input " + Store.input);
        System.out.println("output " + Store.output);
        System.out.println("key entry " + (Store.keystoreEntry == null ? null : Store.keystoreEntry.getCertificate().getSubjectX500Principal()));
        System.out.println("private key " + Store.privatekey);
        System.exit(0);
    }
}

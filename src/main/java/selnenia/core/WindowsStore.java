package selnenia.core;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import selnenia.Store;

/**
 * The Windows user's certificate store ("Windows-MY"), whose keys Windows unlocks itself.
 */
public class WindowsStore {

    private KeyStore keystore = null;
    private List<String> aliasesList = null;

    /**
     * Returns "success", or null when the store cannot be opened or loaded.
     */
    public String init(InputStream stream, char[] password) {
        try {
            keystore = KeyStore.getInstance("Windows-MY");
            keystore.load(stream, password);
            return "success";
        } catch (Exception ex) {
            Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Needs a prior successful init(). Filters by Store's certificate details and type, and keeps
     * the aliases in row order. Returns null on failure.
     */
    public TableEntriesBean getTableEntries(boolean enableExpiryCheck, String regexFilterIssuerName) {
        try {
            TableEntriesBean tableEntries = Util.getTableEntries(Store.getCertificateDetails(), keystore,
                    enableExpiryCheck, regexFilterIssuerName, Store.getcertType(), "0");
            aliasesList = tableEntries.getAliases();
            return tableEntries;
        } catch (Exception ex) {
            Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public List<String> getAliasesList() {
        return aliasesList;
    }

    /**
     * Builds an entry for the alias with its private key set. Check isReady() on the result.
     */
    public KeystoreEntry getKeyStoreEntry(String alias, char[] password) {
        KeystoreEntry keystoreEntry = new KeystoreEntry(keystore, alias);
        try {
            keystoreEntry.setPrivateKey((PrivateKey) keystore.getKey(alias, password));
        } catch (Exception ex) {
            Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return keystoreEntry;
    }

    public Certificate getCertificate(String alias) throws KeyStoreException {
        return keystore.getCertificate(alias);
    }
}

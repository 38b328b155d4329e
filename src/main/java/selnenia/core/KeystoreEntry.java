/*
 * Holds the certificate, certificate chain and provider read for one alias from an already loaded
 * KeyStore, plus a private key that the caller sets afterwards; isReady reports whether all four
 * are present.
 */
package selnenia.core;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeystoreEntry {

    private String alias = null;
    /**
     * The constructor does not fill this; it stays null until setPrivateKey is called.
     */
    private PrivateKey privateKey = null;
    private X509Certificate certificate = null;
    private Certificate[] certificateChain = null;
    private Provider provider = null;

    public KeystoreEntry(KeyStore loadedKeystore, String alias) {
        this.alias = alias;
        try {
            // If a lookup throws KeyStoreException it is logged and the remaining fields stay
            // null; an absent alias yields a null certificate and chain, so isReady returns false
            // in both cases.
            certificate = (X509Certificate) loadedKeystore.getCertificate(alias);
            certificateChain = loadedKeystore.getCertificateChain(alias);
            provider = loadedKeystore.getProvider();
        } catch (KeyStoreException ex) {
            Logger.getLogger(KeystoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getAlias() {
        return alias;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public Provider getProvider() {
        return provider;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public boolean isReady() {
        return (privateKey != null && certificate != null && certificateChain != null && provider != null);
    }

}

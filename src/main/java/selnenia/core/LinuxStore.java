/*
 * Opens a PKCS#11 smart-card token as a Java KeyStore on Linux by configuring the JDK's SunPKCS11
 * provider against a fixed list of native library paths and slots, keeping the first one that
 * loads with the given PIN. init must run first: it stores the PIN, the configured provider and
 * the loaded keystore in fields. getTableEntries then loads a keystore again from that provider
 * and records the alias list. The entry, key and certificate getters read from whichever keystore
 * was loaded last. Failures come back as return values (null, fail, or an exception message)
 * rather than being thrown.
 */
package selnenia.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class LinuxStore {

    /**
     * Keystore type requested from the configured provider in every load.
     */
    private static String keyStoreType = "PKCS11";
    private List<String> aliasesList = null;
    /**
     * The keystore the getters read from; a successful init attempt sets it and getTableEntries
     * replaces it.
     */
    private KeyStore loadedKeyStore = null;
    KeyStore keystore = null;
    /**
     * PIN kept from init and reused by getTableEntries when it loads the keystore again.
     */
    char[] pin = null;
    /**
     * Guard for init's attempts: each attempt sets it true before trying and resets it to false on
     * failure, so after a success it stays true and later init calls skip every attempt.
     */
    boolean tokenpresent = false;
    Provider initProvider = null;
    String pkcs11ConfigSettings;
    String pkcs11ConfigSettingsWs;
    byte[] pkcs11ConfigBytes;
    ByteArrayInputStream confStream;
    byte[] pkcs11ConfigBytesWs;
    ByteArrayInputStream confStreamWs;
    /**
     * Provider from the last configure call; null while an attempt starts, and left set by a
     * successful one for getTableEntries to use.
     */
    Provider pkcs11Provider = null;
    /**
     * Result of the last init attempt, success or fail; starts empty.
     */
    String status = "";

    public Provider getInitProvider() {
        return initProvider;
    }

    /**
     * Needs pkcs11Provider from a successful init. Builds a fresh keystore from that provider,
     * logs in with the stored PIN and passes it with the remaining arguments to
     * Util.getTableEntries. Only when that returns does it store the alias list and make this
     * keystore the one the getters use. A CertificateException during load returns null at once;
     * any other exception is printed and also gives null, leaving the earlier keystore in place.
     */
    public TableEntriesBean getTableEntries(String certDetails, boolean enableExpiryCheck, String regexFilterIssuerName, String certType, String certClass) {
        try {
            System.out.println("++++++++++++++ Added provider - " + pkcs11Provider + " ++++++++++++++");
            keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);

            try {
                keystore.load(null, pin);
            } catch (CertificateException ex) {
                return null;
            }
            TableEntriesBean tableEntries = Util.getTableEntries(certDetails, keystore, enableExpiryCheck, regexFilterIssuerName, certType, certClass);

            aliasesList = tableEntries.getAliases();
            this.loadedKeyStore = keystore;
            return tableEntries;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public PrivateKey getPrivateKey(String alias) {
        try {
            // No per-key password is passed; the key is read from the keystore loaded with the
            // PIN. A missing alias gives null, and a key that is not private fails the cast below,
            // so the catch also returns null.
            Key key = loadedKeyStore.getKey(alias, null);
            if (key == null) {
                return null;
            }
            return (PrivateKey) key;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries each library configuration in turn and returns success on the first keystore that
     * loads with this PIN. Order: first library, second library, third library on slot 1, then the
     * fourth library on slots 0, 1, 2 and 3. After each failed attempt, an exception message equal
     * to load failed stops the search and is returned as is. Example: after one successful call
     * tokenpresent is true, so a second call only updates pin and returns the stored success
     * without loading anything.
     */
    public String init(char[] password) {
        System.out.println("inside init");
        // The PIN is stored before any attempt, so it changes even when every attempt fails.
        pin = password;

        // This local shadows the keystore field; only loadedKeyStore receives the result.
        KeyStore keystore = null;
        String errormsg = null;
        System.out.println("Loading inside Linux Store....");

        // Each attempt block runs only when no earlier attempt has succeeded, in this call or a
        // previous one.
        if (!tokenpresent) {
            tokenpresent = true;
            System.out.println("Loading windows store inside Linux for watchdata...");
            pkcs11ConfigSettings
                    = "name = SmartCard\n"
                    + "library =/usr/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.so";

            System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
            pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
            confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

            pkcs11Provider = null;

            try //Here we check whether it returns error if library is not found
            {
                // The provider is configured from the same configuration text. If the library is
                // not available, the exception is caught here and the next library is tried.
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                // load with a null stream and the PIN logs in to the token, so login failures
                // surface here rather than at configure.
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);
                this.loadedKeyStore = keystore;

                status = "success";
                return status;

            } catch (Exception e) {

                status = "fail";
                // Resetting the flag lets the next block run.
                tokenpresent = false;
                System.out.println("Failed for Watchdata check in Linux - " + e);

                // Only this message is checked after the block, and it decides whether the search
                // continues.
                errormsg = e.getMessage();
                System.out.println("error msg==>>" + errormsg);
            }
        }
        System.out.println("check==>>" + errormsg);
        // If the failure message is exactly load failed, init ends and returns that message; any
        // other message, or null, lets the next library be tried.
        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        }
        if (!tokenpresent) {
            tokenpresent = true;
            System.out.println("Loading windows store inside Linux for trustkey...");
            pkcs11ConfigSettings
                    = "name = SmartCard\n"
                    + "library =/usr/lib/WatchData/TRUSTKEY/lib/libwdpkcs_TRUSTKEY.so";

            System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
            pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
            confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

            pkcs11Provider = null;

            try //Here we check whether it returns error if library is not found
            {
                // The leading -- tells configure that the argument is the configuration text
                // itself rather than a file name.
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);
                this.loadedKeyStore = keystore;

                status = "success";
                return status;

            } catch (Exception e) {

                status = "fail";
                tokenpresent = false;
                System.out.println("Failed for Watchdata check in Linux - " + e);

                errormsg = e.getMessage();
                System.out.println("error msg==>>" + errormsg);
            }
        }
        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        }
        if (!tokenpresent) {
            tokenpresent = true;
            System.out.println("Loading windows store inside Ubuntu for epass2003...");

            // The third configuration is assembled from parts: the provider name, the library path
            // under a fixed directory, slot 1, the compatibility attribute set and an attribute
            // template block.
            String pkcs11LibName = "libcastle.so.1.0.0";
            String name = "ePass2003";
            String PKCS11Library = "/usr/lib/redist/" + pkcs11LibName;

            // Adds an attributes(*,*,*) block setting CKA_TOKEN and CKA_LOCAL to true, appended
            // after the other settings.
            String ext = "attributes(*,*,*)=\n{\nCKA_TOKEN=true\nCKA_LOCAL=true\n}";
            // Spaces in the name become underscores so the name stays one token in the
            // configuration; the current name has none, so it is unchanged.
            pkcs11ConfigSettings
                    = "name = " + (name.replace(' ', '_')) + "\n"
                    + "library = " + PKCS11Library + "\n"
                    + " slot = 1 "
                    + "\n attributes = compatibility \n"
                    + ext;

            pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
            confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

            pkcs11Provider = null;

            try //Here we check whether it returns error if library is not found
            {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);
                this.loadedKeyStore = keystore;

                status = "success";
                return status;

            } catch (Exception e) {

                status = "fail";
                tokenpresent = false;
                System.out.println("Failed for epass2003 check in Ubuntu 12 - " + e);

                errormsg = e.getMessage();
                System.out.println("error msg==>>" + errormsg);
            }
        }
        if ("load failed".equals(errormsg)) {
            System.out.println("returning status");
            return errormsg;
        }
        if (!tokenpresent) {
            tokenpresent = true;
            // alpresent chains the four slot tries of the last library: each later slot runs only
            // if the slot before it failed.
            boolean alpresent = true;

            //start eToken
            pkcs11ConfigSettings
                    = "name = eToken\n"
                    + "library = /usr/lib/libeTPkcs11.so\n"
                    + "attributes = compatibility\n"
                    + "attributes(*, *, *) = {\n"
                    + "CKA_TOKEN = true\n"
                    + "}\n"
                    + "slot = 0";

            System.out.println("Loading windows store inside Linux for Aladdin slot 0 ...");

            pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
            confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

            pkcs11Provider = null;
            try {
                // The four slot configurations are identical except for the slot value, 0 to 3.
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                keystore.load(null, pin);
                this.loadedKeyStore = keystore;

                status = "success";
                return status;
            } catch (Exception e) {
                System.out.println("Exception inside windowsstore..." + e);
                alpresent = false;
                tokenpresent = false;
                status = "fail";
                errormsg = e.getMessage();
                System.out.println("error msg==>>" + errormsg);
            }
            // The load failed check follows each slot attempt too, so that message also stops the
            // slot sequence.
            if ("load failed".equals(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            }
            if (!alpresent) {
                alpresent = true;
                pkcs11ConfigSettings = "name = eToken\n"
                        + "library = /usr/lib/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 1";

                System.out.println("Loading windows store inside Linux for Aladdin slot 1 ...");

                pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                pkcs11Provider = null;
                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                    keystore.load(null, pin);
                    this.loadedKeyStore = keystore;

                    status = "success";
                    return status;
                } catch (Exception e) {
                    System.out.println("Exception inside windowsstore..." + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = "fail";
                    errormsg = e.getMessage();
                    System.out.println("error msg==>>" + errormsg);
                }
            }
            if ("load failed".equals(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            }
            if (!alpresent) {
                alpresent = true;
                pkcs11ConfigSettings = "name = eToken\n"
                        + "library = /usr/lib/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 2";

                System.out.println("Loading windows store inside Linux for Aladdin slot 2 ...");

                pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                pkcs11Provider = null;
                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                    keystore.load(null, pin);
                    this.loadedKeyStore = keystore;

                    status = "success";
                    return status;
                } catch (Exception e) {
                    System.out.println("Exception inside windowsstore..." + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = "fail";
                    errormsg = e.getMessage();
                    System.out.println("error msg==>>" + errormsg);
                }
            }

            if ("load failed".equals(errormsg)) {
                System.out.println("returning status");
                return errormsg;
            }
            if (!alpresent) {
                alpresent = true;
                pkcs11ConfigSettings = "name = eToken\n"
                        + "library = /usr/lib/libeTPkcs11.so\n"
                        + "attributes = compatibility\n"
                        + "attributes(*, *, *) = {\n"
                        + "CKA_TOKEN = true\n"
                        + "}\n"
                        + "slot = 3";

                System.out.println("Loading windows store inside Linux for Aladdin slot 3 ...");

                pkcs11ConfigBytes = pkcs11ConfigSettings.getBytes();
                confStream = new ByteArrayInputStream(pkcs11ConfigBytes);

                pkcs11Provider = null;
                try {
                    pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                    keystore = KeyStore.getInstance(keyStoreType, pkcs11Provider);
                    keystore.load(null, pin);
                    this.loadedKeyStore = keystore;

                    status = "success";
                    return status;
                } catch (Exception e) {
                    System.out.println("Exception inside windowsstore..." + e);
                    alpresent = false;
                    tokenpresent = false;
                    status = "fail";
                    errormsg = e.getMessage();
                    System.out.println("error msg==>>" + errormsg);
                }
            }

            //end of eToken
        }
        // Reached only if no attempt returned: fail after all attempts failed, or the earlier
        // status when tokenpresent was already true on entry.
        return status;
    }

    /**
     * Null until getTableEntries succeeds.
     */
    public List<String> getAliasesList() {
        return this.aliasesList;
    }

    public KeystoreEntry getKeyStoreEntry(String password, String alias, JDialog parentFrame) {
        KeystoreEntry keystoreEntry = new KeystoreEntry(this.loadedKeyStore, alias);
        if (keystoreEntry != null) {
            keystoreEntry.setPrivateKey(this.getPrivateKey(alias));
            return keystoreEntry;
        }
        return null;
    }

    /**
     * Builds an entry from the keystore loaded last and attaches the key from getPrivateKey, so
     * the entry's isReady is false if the key could not be read. init or getTableEntries must have
     * set loadedKeyStore first.
     */
    public KeystoreEntry getKeyStoreEntry(String alias) {
        KeystoreEntry keystoreEntry = new KeystoreEntry(this.loadedKeyStore, alias);
        if (keystoreEntry != null) {
            keystoreEntry.setPrivateKey(this.getPrivateKey(alias));
            return keystoreEntry;
        }
        return null;
    }

    /**
     * Returns null when the alias is absent or when the lookup throws KeyStoreException, which is
     * logged.
     */
    public Certificate getCertificate(String alias) {
        Certificate certificate = null;
        try {
            certificate = this.loadedKeyStore.getCertificate(alias);
        } catch (KeyStoreException ex) {
            Logger.getLogger(WindowsStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return certificate;
    }

}

/*
 * Registers a Windows-MY KeyStore type whose every operation is forwarded to one PKCS12 KeyStore
 * held in memory. Read-only calls wrap a KeyStoreException in an IllegalStateException.
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Stand-in for the Windows user's certificate store, which exists on Windows only. Its KeyStore
 * type "Windows-MY" reads the PKCS#12 file that the system property windowsmy.file names, opened
 * with the password in windowsmy.password (default empty), as Windows opens the user's store
 * without asking; the arguments given to load and getKey are not needed.
 */
public class WindowsMyProvider extends Provider {

    public WindowsMyProvider() {
        super("WindowsMyStandIn", "1.0", "Windows-MY key store read from a PKCS#12 file");
        put("KeyStore.Windows-MY", WindowsMyKeyStore.class.getName());
    }

    public static class WindowsMyKeyStore extends KeyStoreSpi {

        private final KeyStore file;
        private char[] password;

        public WindowsMyKeyStore() throws KeyStoreException {
            file = KeyStore.getInstance("PKCS12");
        }

        private interface Read<T> {
            T from(KeyStore file) throws KeyStoreException;
        }

        private <T> T read(Read<T> read) {
            try {
                return read.from(file);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        public void engineLoad(InputStream stream, char[] ignored)
                throws IOException, NoSuchAlgorithmException, CertificateException {
            String path = System.getProperty("windowsmy.file");
            // With windowsmy.file unset, loading fails with IOException, unlike the real
            // Windows-MY store, which needs no file.
            if (path == null) {
                throw new IOException("No Windows-MY store: windowsmy.file is not set");
            }
            password = System.getProperty("windowsmy.password", "").toCharArray();
            try (InputStream in = new FileInputStream(path)) {
                file.load(in, password);
            }
        }

        public Key engineGetKey(String alias, char[] ignored) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return file.getKey(alias, password);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        public Certificate[] engineGetCertificateChain(String alias) {
            return read(f -> f.getCertificateChain(alias));
        }

        public Certificate engineGetCertificate(String alias) {
            return read(f -> f.getCertificate(alias));
        }

        public Date engineGetCreationDate(String alias) {
            return read(f -> f.getCreationDate(alias));
        }

        public void engineSetKeyEntry(String alias, Key key, char[] keyPassword, Certificate[] chain) throws KeyStoreException {
            file.setKeyEntry(alias, key, keyPassword, chain);
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            file.setKeyEntry(alias, key, chain);
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            file.setCertificateEntry(alias, cert);
        }

        public void engineDeleteEntry(String alias) throws KeyStoreException {
            file.deleteEntry(alias);
        }

        public Enumeration<String> engineAliases() {
            return read(f -> f.aliases());
        }

        public boolean engineContainsAlias(String alias) {
            return read(f -> f.containsAlias(alias));
        }

        public int engineSize() {
            return read(f -> f.size());
        }

        public boolean engineIsKeyEntry(String alias) {
            return read(f -> f.isKeyEntry(alias));
        }

        public boolean engineIsCertificateEntry(String alias) {
            return read(f -> f.isCertificateEntry(alias));
        }

        public String engineGetCertificateAlias(Certificate cert) {
            return read(f -> f.getCertificateAlias(cert));
        }

        public void engineStore(OutputStream stream, char[] storePassword)
                throws IOException, NoSuchAlgorithmException, CertificateException {
            try {
                file.store(stream, storePassword);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

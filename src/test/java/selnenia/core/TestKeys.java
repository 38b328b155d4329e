package selnenia.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PKCS#12 key stores for the tests, made with the JDK's keytool.
 */
final class TestKeys {

    static final String PASSWORD = "changeit";

    private TestKeys() {
    }

    /**
     * Adds a key pair with a self-signed certificate for CN=name; extra are further keytool
     * options such as -ext or -startdate.
     */
    static void addKeyPair(File store, String alias, String name, String... extra) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-keyalg", "EC", "-alias", alias, "-dname", "CN=" + name + ", O=Example Corp"));
        command.addAll(Arrays.asList(extra));
        Process keytool = new ProcessBuilder(command).inheritIO().start();
        assertEquals("keytool " + command, 0, keytool.waitFor());
    }

    static KeyStore load(File store) throws Exception {
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keystore.load(in, PASSWORD.toCharArray());
        }
        return keystore;
    }
}

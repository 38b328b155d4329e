package selnenia.core;

import java.security.KeyStore;
import java.security.Security;

/**
 * The token store on macOS: LinuxStore with the macOS builds of the same token drivers, tried in
 * the same order with the same result words.
 */
public class MACStore extends LinuxStore {

    private static final String TOKEN_ATTRIBUTES = "attributes = compatibility\n"
            + "attributes(*, *, *) = {\n"
            + "CKA_TOKEN = true\n"
            + "}\n";

    private static final String[] CONFIGURATIONS = {
        "name = SmartCard\nlibrary = /usr/local/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.dylib",
        "name = SmartCard\nlibrary = /usr/local/lib/WatchData/TRUSTKEY/lib/libwdpkcs_TRUSTKEY.dylib",
        "name = ePass2003\nlibrary = /usr/local/lib/libcastle.1.0.0.dylib\nslot = 1\n" + TOKEN_ATTRIBUTES,
        "name = eToken\nlibrary = /usr/local/lib/libeTPkcs11.dylib\n" + TOKEN_ATTRIBUTES + "slot = 0",
        "name = eToken\nlibrary = /usr/local/lib/libeTPkcs11.dylib\n" + TOKEN_ATTRIBUTES + "slot = 1",
        "name = eToken\nlibrary = /usr/local/lib/libeTPkcs11.dylib\n" + TOKEN_ATTRIBUTES + "slot = 2",
        "name = eToken\nlibrary = /usr/local/lib/libeTPkcs11.dylib\n" + TOKEN_ATTRIBUTES + "slot = 3"
    };

    /**
     * Returns "success" for the first library that opens the token with the password, "load
     * failed" as soon as one refuses the password, and "fail" when none opens it.
     */
    @Override
    public String init(char[] password) {
        pin = password;
        status = "fail";
        for (String configuration : CONFIGURATIONS) {
            pkcs11ConfigSettings = configuration;
            System.out.println("Configuration settings. \n" + pkcs11ConfigSettings);
            try {
                pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
                KeyStore.getInstance("PKCS11", pkcs11Provider).load(null, pin);
                status = "success";
                return status;
            } catch (Exception e) {
                System.out.println("Failed for token check in Mac - " + e);
                if ("load failed".equals(e.getMessage())) {
                    return e.getMessage();
                }
            }
        }
        return status;
    }
}

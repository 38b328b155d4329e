/*
 * Checks Util.getTableEntries against one PKCS#12 store that keytool builds once for the class. It
 * holds four self-signed key pairs, one per filter case, plus a certificate entry without a key.
 * Aliases are compared as sets, since the order of keystore.aliases() is not fixed.
 */
package selnenia.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static KeyStore keystore;

    @BeforeClass
    public static void makeKeyStore() throws Exception {
        File store = new File(folder.getRoot(), "filters.p12");
        // The -ext option sets only the named usage bit. "plain" gets no key usage extension, so
        // it passes both SIGN and ENCRYPT.
        TestKeys.addKeyPair(store, "signer", "Signer Person", "-ext", "KeyUsage=digitalSignature");
        TestKeys.addKeyPair(store, "crypter", "Crypter Person", "-ext", "KeyUsage=keyEncipherment");
        TestKeys.addKeyPair(store, "plain", "Plain Person");
        // Valid from a year ago for 30 days, this certificate expired about eleven months ago, so
        // the expiry check drops it.
        TestKeys.addKeyPair(store, "expired", "Expired Person", "-startdate", "-1y", "-validity", "30");
        keystore = TestKeys.load(store);
        // A certificate without its key is not listed.
        keystore.setCertificateEntry("trusted", keystore.getCertificate("plain"));
    }

    private static Set<String> listed(String certDetails, boolean expiryCheck, String issuerPattern, String certType)
            throws Exception {
        return new HashSet<String>(
                Util.getTableEntries(certDetails, keystore, expiryCheck, issuerPattern, certType, "0").getAliases());
    }

    private static Set<String> set(String... aliases) {
        return new HashSet<String>(Arrays.asList(aliases));
    }

    @Test
    public void listsEachKeyEntryInRowOrder() throws Exception {
        TableEntriesBean entries = Util.getTableEntries(null, keystore, false, null, null, "0");
        DefaultTableModel model = entries.getTableModel();

        assertEquals(set("signer", "crypter", "plain", "expired"), new HashSet<String>(entries.getAliases()));
        assertEquals(Arrays.asList("Issued To", "Issued By", "Expiry Date"),
                Arrays.asList(model.getColumnName(0), model.getColumnName(1), model.getColumnName(2)));
        for (int row = 0; row < model.getRowCount(); row++) {
            String alias = entries.getAliases().get(row);
            // Alias "crypter" becomes "Crypter Person", the CN given to keytool; being
            // self-signed, both Issued To and Issued By show that CN.
            String name = Character.toUpperCase(alias.charAt(0)) + alias.substring(1) + " Person";
            assertEquals(name, model.getValueAt(row, 0));
            assertEquals(name, model.getValueAt(row, 1));
        }
    }

    @Test
    public void filtersBySubjectExpiryIssuerAndType() throws Exception {
        // "signer PERSON" is found in "CN=Signer Person,O=Example Corp" once both are lower-cased.
        assertEquals(set("signer"), listed("signer PERSON", false, "", ""));
        assertEquals(set("signer", "crypter", "plain"), listed("", true, "", ""));
        // The pattern is a regex searched anywhere in the issuer, so the dot in "Cr.pter" matches
        // the "y" of "Crypter".
        assertEquals(set("crypter"), listed("", false, "CN=Cr.pter", ""));
        // Only crypter is dropped: its usage has keyEncipherment but neither digitalSignature nor
        // nonRepudiation.
        assertEquals(set("signer", "plain", "expired"), listed("", false, "", "SIGN"));
        assertEquals(set("crypter", "plain", "expired"), listed("", false, "", "ENCRYPT"));
        // "ALL" is neither "SIGN" nor "ENCRYPT", so neither usage filter applies.
        assertEquals(set("signer", "crypter", "plain", "expired"), listed("", false, "", "ALL"));
    }
}

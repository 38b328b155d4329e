package selnenia.core;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.swing.table.DefaultTableModel;

/**
 * Table models for the certificate lists of the stores.
 */
public class Util {

    /**
     * A one-column model whose only row holds the message, shown in place of a certificate list.
     */
    public static DefaultTableModel getMessageDefaultTableModel(String title, String message) {
        return new DefaultTableModel(new Object[][] {{message}}, new Object[] {title});
    }

    /**
     * Lists every key entry of the key store that has an X.509 certificate and passes each filter,
     * one row per alias: Issued To, Issued By and Expiry Date.
     *
     * @param certDetails text the subject must contain, ignoring case; null or "" keeps all
     * @param enableExpiryCheck true drops the certificates that are not valid today
     * @param regexFilterIssuerName a pattern found in the issuer; null or "" keeps all
     * @param certType "SIGN" or "ENCRYPT" by key usage; null, "" or "ALL" keeps all
     * @param certClass "0" keeps every class, the only value passed
     */
    public static TableEntriesBean getTableEntries(String certDetails, KeyStore keystore, boolean enableExpiryCheck,
            String regexFilterIssuerName, String certType, String certClass) throws KeyStoreException {
        List<String> aliases = new ArrayList<String>();
        DefaultTableModel model = new DefaultTableModel(new Object[] {"Issued To", "Issued By", "Expiry Date"}, 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

        for (String alias : Collections.list(keystore.aliases())) {
            Certificate certificate = keystore.getCertificate(alias);
            if (!keystore.isKeyEntry(alias) || !(certificate instanceof X509Certificate)) {
                continue;
            }
            X509Certificate x509 = (X509Certificate) certificate;
            String subject = x509.getSubjectX500Principal().getName();
            String issuer = x509.getIssuerX500Principal().getName();

            if (certDetails != null && !certDetails.equals("")
                    && !subject.toLowerCase().contains(certDetails.toLowerCase())) {
                continue;
            }
            if (enableExpiryCheck) {
                try {
                    x509.checkValidity();
                } catch (CertificateException ex) {
                    continue;
                }
            }
            if (regexFilterIssuerName != null && !regexFilterIssuerName.equals("")
                    && !Pattern.compile(regexFilterIssuerName).matcher(issuer).find()) {
                continue;
            }
            // Key usage bits: 0 digitalSignature, 1 nonRepudiation, 2 keyEncipherment,
            // 3 dataEncipherment. A certificate without the extension may be used for either.
            boolean[] keyUsage = x509.getKeyUsage();
            if (keyUsage != null && "SIGN".equalsIgnoreCase(certType) && !(keyUsage[0] || keyUsage[1])) {
                continue;
            }
            if (keyUsage != null && "ENCRYPT".equalsIgnoreCase(certType) && !(keyUsage[2] || keyUsage[3])) {
                continue;
            }

            aliases.add(alias);
            model.addRow(new Object[] {commonName(x509.getSubjectX500Principal()),
                commonName(x509.getIssuerX500Principal()), dateFormat.format(x509.getNotAfter())});
        }
        return new TableEntriesBean(aliases, model);
    }

    /**
     * The CN of the name, or the whole name when it has none.
     */
    private static String commonName(X500Principal principal) {
        try {
            for (Rdn rdn : new LdapName(principal.getName()).getRdns()) {
                if (rdn.getType().equalsIgnoreCase("CN")) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException ex) {
            // An RFC 2253 name from X500Principal always parses.
        }
        return principal.getName();
    }
}

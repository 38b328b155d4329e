package selnenia;

/**
 * The file encryption and decryption side. The signer dialog only creates one; no member of it is
 * used here.
 */
public class EVault {
}

#!/usr/bin/env bash
# Stand-in for the USB token: SoftHSM2 (Debian package softhsm2) holds a token with two key pairs
# and self-signed certificates, and its PKCS#11 module is linked where the stores look for the
# WatchData TRUSTKEY driver (LinuxStore) and the WatchData eMudhra macOS driver (MACStore).
# Run once as root: bash stubs/softhsm-token.sh PIN
set -e
pin=${1:?usage: softhsm-token.sh PIN}
label=emtoken
module=/usr/lib/softhsm/libsofthsm2.so

softhsm2-util --delete-token --token "$label" >/dev/null 2>&1 || true
softhsm2-util --init-token --free --label "$label" --pin "$pin" --so-pin "$pin"

conf=$(mktemp)
trap 'rm -f "$conf"' EXIT
printf 'name = SoftHSM\nlibrary = %s\n' "$module" > "$conf"
for holder in "Asha Rao" "Ben Iyer"; do
    keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 \
        -alias "$holder" -dname "CN=$holder, O=Example Corp, C=IN" \
        -storetype PKCS11 -addprovider SunPKCS11 -providerArg "$conf" -storepass "$pin"
done

for link in /usr/lib/WatchData/TRUSTKEY/lib/libwdpkcs_TRUSTKEY.so \
            /usr/local/lib/WatchData/eMudhra_3.4.3/lib/libwdpkcs_eMudhra_343.dylib; do
    mkdir -p "$(dirname "$link")"
    ln -sf "$module" "$link"
done

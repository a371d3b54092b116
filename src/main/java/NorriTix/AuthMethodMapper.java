/*
 * Translates an authentication method URI into a paired URI taken from one of two fixed lookup
 * tables, chosen by a version number. Each table is an array of AuthMethodMapping pairs that
 * mapAuthMethod searches in order. Any input without a matching entry is returned unchanged.
 */
package NorriTix;

/**
 * Maps SAML authentication method URIs to their Microsoft identity
 * authentication method URIs.
 */
class AuthMethodMapper {

    /**
     * Table used for every version other than 2. It has a hardwaretoken entry that the version 2
     * table lacks, and it lacks that table's smartcard and smartcardpki entries.
     */
    private static AuthMethodMapping[] v1Methods = {
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/hardwaretoken",
                    "URI:urn:oasis:names:tc:SAML:1.0:am:HardwareToken"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/kerberos",
                    "urn:ietf:rfc:1510"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/password",
                    "urn:oasis:names:tc:SAML:1.0:am:password"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/pgp",
                    "urn:oasis:names:tc:SAML:1.0:am:PGP"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/secureremotepassword",
                    "urn:ietf:rfc:2945"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/signature",
                    "urn:ietf:rfc:3075"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/spki",
                    "urn:oasis:names:tc:SAML:1.0:am:SPKI"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/tlsclient",
                    "urn:ietf:rfc:2246"),
            new AuthMethodMapping(
                    "http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/unspecified",
                    "urn:oasis:names:tc:SAML:1.0:am:unspecified"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/windows",
                    "urn:federation:authentication:windows"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/x509",
                    "urn:oasis:names:tc:SAML:1.0:am:X509-PKI"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/xkms",
                    "urn:oasis:names:tc:SAML:1.0:am:XKMS")
    };

    /**
     * Table used only when the version is exactly 2. Its windows pair is identical to the one in
     * the version 1 table, so that method maps the same way under both versions.
     */
    private static AuthMethodMapping[] v2Methods = {
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/kerberos",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/password",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:Password"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/pgp",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:PGP"),
            new AuthMethodMapping(
                    "http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/secureremotepassword",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:SecureRemotePassword"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/signature",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:XMLDSig"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/spki",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:SPKI"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/smartcard",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:Smartcard"),
            new AuthMethodMapping(
                    "http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/smartcardpki",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:SmartcardPKI"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/tlsclient",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"),
            new AuthMethodMapping(
                    "http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/unspecified",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:Unspecified"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/x509",
                    "urn:oasis:names:tc:SAML:2.0:ac:classes:X509"),
            new AuthMethodMapping("http://schemas.microsoft.com/ws/2008/06/identity/authenticationmethod/windows",
                    "urn:federation:authentication:windows")
    };

    /**
     * Scans the chosen table from the start and returns the claimUri of the first entry whose
     * samlUri equals authMethod exactly, case included. authMethod must not be null, because
     * equals is called on it and a null input throws NullPointerException on the first comparison.
     */
    public static String mapAuthMethod(String authMethod, int version) {
        AuthMethodMapping[] map = v1Methods;

        // Only 2 switches tables. A version of 1, 0, 3 or a negative value falls back to the
        // version 1 table, so an unknown version never fails.
        if (version == 2) {
            map = v2Methods;
        }

        for (int i = 0; i < map.length; i++) {
            AuthMethodMapping m = map[i];
            if (authMethod.equals(m.samlUri)) {
                return m.claimUri;
            }
        }

        // An unlisted method comes back as given, never as null, so the caller always gets the
        // input or its mapped value.
        return authMethod;
    }

}

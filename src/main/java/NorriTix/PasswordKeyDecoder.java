/*
 * Reads the private-key parts p, q, d, dp, dq and qInv in order from a DER stream, then applies
 * the password.
 */
package NorriTix;

import java.math.BigInteger;

class PasswordKeyDecoder extends KeyDecoderBase {
    public PasswordKeyDecoder(byte[] data, String password) {
        try {
            DerStream der = new DerStream(data);

            // The leading integer is read only to move past it.
            der.readInt();
            // Signum 1 makes every field unsigned, so a single byte 0xFF gives 255 rather than -1.
            this.p    = new BigInteger(1, der.readBytes());
            this.q    = new BigInteger(1, der.readBytes());
            this.d    = new BigInteger(1, der.readBytes());
            this.dp   = new BigInteger(1, der.readBytes());
            this.dq   = new BigInteger(1, der.readBytes());
            this.qInv = new BigInteger(1, der.readBytes());
        }
        catch(Exception e){
            // Any decoding failure becomes error 280, reported as an incorrect password.
            throw new ProcessingException(280, "Error decoding key: password was incorrect.");
        }

        setPassword(password);
    }
}

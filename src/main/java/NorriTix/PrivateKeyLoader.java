/*
 * Builds a private key from a key blob read field by field. It skips two leading fields, then
 * reads prime, subprime, generator, public value and private value in that fixed order. Any read
 * failure is reported as error 280, an incorrect password.
 */
package NorriTix;

import java.math.BigInteger;

class PrivateKeyLoader extends PrivateKeyBase
{
    public PrivateKeyLoader(byte[] keyBlob, String keyName)
    {
        final KeyBlobReader reader = new KeyBlobReader(keyBlob);
        try
        {
            // The first two fields are read and discarded so the reader is positioned at the
            // prime.
            reader.readField();
            reader.readField();
            // The signum of 1 makes each byte array an unsigned big-endian magnitude, so a set
            // high bit never yields a negative number.
            this.prime = new BigInteger(1, reader.readBytes());
            this.subprime = new BigInteger(1, reader.readBytes());
            this.generator = new BigInteger(1, reader.readBytes());
            this.publicValue = new BigInteger(1, reader.readBytes());
            this.privateValue = new BigInteger(1, reader.readBytes());
        }
        catch (Exception ex)
        {
            // a blob that cannot be parsed was decrypted with the wrong password
            throw new ArchiveException(280, "Error decoding key: password was incorrect.");
        }
        // The name is set only after all five values parsed; a failure throws before it.
        this.setName(keyName);
    }
}

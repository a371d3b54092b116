/*
 * Exposes an in-memory char array as a read-only JDBC Clob. Length, substring and character reader
 * read straight from the array, and getSubString and the ranged getCharacterStream first pass
 * their 1-based position through checkRange. The two position searches, both setString overloads,
 * setAsciiStream, setCharacterStream and truncate all throw an SQLException built by
 * SqlErrors.create, and free does nothing.
 */
package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

class CharArrayClob implements Clob {
    /**
     * The array is kept as passed in, not copied, so later changes made by the caller show through
     * every read.
     */
    private char[] chars;

    public CharArrayClob(char[] chars) {
        this.chars = chars;
    }

    @Override
    public long length() throws SQLException {
        return (long) this.chars.length;
    }

    @Override
    public String getSubString(long pos, int length) throws SQLException {
        checkRange(pos, (long) length);
        // The JDBC position is shifted to a 0-based offset; for example, on "abcdef", pos 1 and
        // length 3 give offset 0 and "abc".
        return new String(this.chars, (int) (pos - 1), length);
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        return new CharArrayReader(this.chars);
    }

    @Override
    public InputStream getAsciiStream() throws SQLException {
        // Bytes are the text in US-ASCII; null is returned if that conversion throws.
        String text = new String(this.chars);
        try {
            return new ByteArrayInputStream(text.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long position(String pattern, long start) throws SQLException {
        throw SqlErrors.create("position() is not supported.");
    }

    @Override
    public long position(Clob clob, long start) throws SQLException {
        throw SqlErrors.create("position() is not supported.");
    }

    @Override
    public int setString(long pos, String str) throws SQLException {
        throw SqlErrors.create("setString() is not supported.");
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        throw SqlErrors.create("setString() is not supported.");
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw SqlErrors.create("setAsciiStream() is not supported.");
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException {
        throw SqlErrors.create("setCharacterStream() is not supported.");
    }

    @Override
    public void truncate(long len) throws SQLException {
        throw SqlErrors.create("truncate() is not supported.");
    }

    @Override
    public void free() throws SQLException {
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        checkRange(pos, length);
        // The long length is narrowed to int only after checkRange has bounded index plus length
        // by the array length.
        return new CharArrayReader(this.chars, (int) (pos - 1), (int) length);
    }

    // pos is 1-based as in JDBC.
    private void checkRange(long pos, long length) throws SQLException {
        int index = (int) (pos - 1);
        // index is pos minus one, so pos 0 or below gives a negative index and the first message.
        // index may equal the array length, which then passes the second test only when length is
        // 0.
        if (index < 0 || index > this.chars.length) {
            throw SqlErrors.create(ExceptionFactory.format("{0} out of range: The '{1}' must be between {2} and {3}.", new Object[]{"Index", "pos", Integer.valueOf(1), Long.valueOf(length())}));
        } else if (((long) index) + length > ((long) this.chars.length)) {
            throw SqlErrors.create(ExceptionFactory.format("{0} out of range: The '{1}' must be less than {2}.", new Object[]{"Length", "length", Integer.valueOf(this.chars.length)}));
        }
    }
}

/*
 * Decodes quoted-printable bytes incrementally across calls. Each call joins the bytes left from
 * the previous call with the new input and copies plain bytes through. Each '=' followed by two
 * hex digits becomes one byte, and soft line breaks are dropped. An escape cut off at the end of
 * the input is kept in pending for the next call, and a malformed escape raises an
 * ArchiveException.
 */
package NorriTix;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class QuotedPrintableDecoder {
    // Bytes not yet decoded, kept for the next call
    byte[] pending = new byte[0];

    public byte [] decode(byte[] input, int offset, int length) {
        final byte[] oneByte = new byte[1];
        // Leftover bytes go first, so an escape split across two calls is read in order.
        byte[] inputBuffer = new byte[pending.length + length];
        System.arraycopy(pending, 0, inputBuffer, 0, pending.length);
        System.arraycopy(input, offset, inputBuffer, pending.length, length);

        final ByteArrayOutputStream sink = new ByteArrayOutputStream();
        int inputIndex = 0;
        final byte[] twoBytes = new byte[2];

        while (inputIndex < inputBuffer.length) {
            // readIndex looks ahead and inputIndex moves only after a complete unit is decoded, so
            // each break leaves inputIndex on the unfinished '='.
            int readIndex = inputIndex;
            byte b = inputBuffer[readIndex++];
            if (b == '=') {
                // At an '=', we must read until we can decode it
                if (readIndex >= inputBuffer.length)
                    break;

                b = inputBuffer[readIndex++];
                if (b == '=') {
                    // a second '=' must be followed by a CRLF
                    if (readIndex + 2 >= inputBuffer.length)
                        break;

                    // At least three more bytes must be present (CR, LF and the next one), and
                    // that next byte becomes the first hex digit.
                    if (inputBuffer[readIndex++] != '\r' || inputBuffer[readIndex++] != '\n') {
                        throw new ArchiveException(1, "Protocol error.");
                    }

                    b = inputBuffer[readIndex++];
                }

                twoBytes[0] = b;

                if (readIndex >= inputBuffer.length)
                    break;

                b = inputBuffer[readIndex++];

                twoBytes[1] = b;

                if (twoBytes[0] == 0x0D && twoBytes[1] == 0x0A) {
                    // soft linebreak
                    inputIndex = readIndex;
                    continue;
                }
                // Both characters must be 0-9, A-F or a-f.
                if (((twoBytes[0] < 0x30 || twoBytes[0] > 0x39) && (twoBytes[0] < 0x41 || twoBytes[0] > 0x46) && (twoBytes[0] < 0x61 || twoBytes[0] > 0x66)) ||
                        ((twoBytes[1] < 0x30 || twoBytes[1] > 0x39) && (twoBytes[1] < 0x41 || twoBytes[1] > 0x46) && (twoBytes[1] < 0x61 || twoBytes[1] > 0x66))) {
                    throw new ArchiveException(1, "Protocol error.");
                }
                // quoted-printable = '=', then HEXHEX, where HEX is a number (0, 1, ...) a capital letter, or a lower case letter.
                int high = twoBytes[0] - (twoBytes[0] > 0x60 ? 0x57 : (twoBytes[0] > 0x40 ? 0x37 : 0x30));
                // Digits subtract 0x30, capitals 0x37 and lower-case letters 0x57; for example
                // "=4a" gives 4 and 10, which combine into 0x4A.
                int low = twoBytes[1] - (twoBytes[1] > 0x60 ? 0x57 : (twoBytes[1] > 0x40 ? 0x37 : 0x30));
                oneByte[0] = (byte)(((byte)((high & 0xFF) << 4 & 0xFF)|(byte)(low & 0x0F & 0xFF)) & 0xFF);
                sink.write(oneByte, 0, 1);
            }
            else {
                sink.write(b);
            }
            inputIndex = readIndex;
        }

        // Everything from the unfinished escape onward is kept for the next call; after a complete
        // pass this is empty.
        pending = Arrays.copyOfRange(inputBuffer, inputIndex, inputBuffer.length);
        return sink.toByteArray();
    }



}

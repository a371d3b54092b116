package NorriTix;

import java.io.File;

/**
 * Defines miscellaneous platform dependent constants and methods.
 */

public class Platform
{
    // Global constants
    public final static byte[] EMPTY_BYTES  = new byte[0];
    public final static char[] EMPTY_CHARS  = new char[0];
    public final static String EMPTY_STRING = "";

    //---- Bytes and Characters ----

    public final static char CR_CHAR    = '\r';
    public final static char LF_CHAR    = '\n';
    public final static char SPACE_CHAR = ' ';
    public final static char TAB_CHAR   = '\t';
    public final static char COLON_CHAR = ':';

    /**
     * These bytes are the ASCII codes of the matching char constants above.
     */
    public final static byte CR_BYTE    = 13;
    public final static byte LF_BYTE    = 10;
    public final static byte SPACE_BYTE = 32;
    public final static byte TAB_BYTE   = 9;
    public final static byte COLON_BYTE = 58;

    public final static String CR_STRING    = "\r";
    public final static String LF_STRING    = "\n";
    public final static String COLON_STRING = ":";

    public final static String CRLF_STRING = "\r\n";

    public final static byte[] CR_BYTES    = { CR_BYTE };
    public final static byte[] LF_BYTES    = { LF_BYTE };
    public final static byte[] SPACE_BYTES = { SPACE_BYTE };
    public final static byte[] TAB_BYTES   = { TAB_BYTE };
    public final static byte[] CRLF_BYTES = { CR_BYTE, LF_BYTE };

    public final static byte[] CRLF_CRLF_BYTES = { CR_BYTE, LF_BYTE, CR_BYTE, LF_BYTE };

    //---- Platform model and runtime ----

    /**
     * The file separator, for example File.separator.
     */
    public final static String FILE_SEPARATOR = File.separator;

    /**
     * The line separator, for example "\r\n".
     */
    public final static String LINE_SEPARATOR = lineSeparator();

    /**
     * This must stay below LINE_SEPARATOR. Static fields initialize in textual order, so placed
     * earlier it would read null.
     */
    public final static byte[] LINE_SEPARATOR_BYTES = StringUtils.toBytes(LINE_SEPARATOR);

    /**
     * JDK version name, built from the java.version property.
     */
    public final static String JDK_VERSION_NAME = jdkVersionName();

    /**
     * Get the line separator string from the runtime platform.
     */
    public static String lineSeparator() {
        // "\r\n" is used only when the property is unset.
        return System.getProperty("line.separator", "\r\n");
    }

    /**
     * Get the JDK version name from the runtime platform.
     */
    public static String jdkVersionName() {
        // Drops everything up to and including the first dot, so "1.8.0_292" gives "JDK8.0_292"
        // and the default "1.1" gives "JDK1". A version with no dot is kept whole: "21" gives
        // "JDK21".
        String version = System.getProperty("java.version", "1.1");

        return "JDK" + version.substring(version.indexOf(".") +1);
    }

    /**
     * Get the runtime name from the runtime platform.
     */
    public static String runtimeName() {
        return "Java";
    }
}

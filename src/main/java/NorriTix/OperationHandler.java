/*
 * Declares nine write callbacks, each taking a differently shaped record. They range from a single
 * line or a name and value pair up to a detailed entry with start and end integers and a count. No
 * behaviour is defined here.
 */
package NorriTix;

public interface OperationHandler 
{
    public void writeFlagged(String name, String type, String value, boolean flag, String detail);
    public void writeText(String name, String type, String value, String text, String detail);
    public void writeNumbered(String name, String type, String value, String text, int number);
    public void writeCode(int code, String message);
    public void writeDetailed(String name, int start, int end, String type, String value, String text, String source, int count, String detail);
    public void writeBytes(byte[] data, String name, String type, String value, boolean[] flags);
    public void writeLine(String line);
    public void writePair(String name, String value);
    public void writeQuad(String name, String type, String value, String detail);
}

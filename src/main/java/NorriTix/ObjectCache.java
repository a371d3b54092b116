package NorriTix;

import java.util.Hashtable;

/**
 * Objects a connection shares between its operations, by name, such as an opened "STREAM".
 */
public class ObjectCache extends Hashtable<String, Object> {
}

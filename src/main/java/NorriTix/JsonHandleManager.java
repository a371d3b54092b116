/*
 * Keeps a process-wide table of open JSON filters keyed by numeric string handles, so a script can
 * open a document once and refer to it by handle in later calls. register opens a file for reading
 * or writing and stores it, openReader either looks up a handle or opens the uri input directly,
 * and release drops a handle. listChildren and readText move a JsonReader to a path and restore
 * its previous position in a finally block, so a caller sharing a reader keeps its place. Handle
 * assignment, storage and lookup synchronize on one static lock.
 */
package NorriTix;

import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;

public class JsonHandleManager {
    public static final String HANDLE_ARG = "handle";
    public static final int MODE_READ = 1;
    public static final int MODE_WRITE = 2;
    public static final String TEXT_ARG = "text";
    public static final String URI_ARG = "uri";
    /**
     * Incremented for each handle issued; nextHandle skips any value still present in the table.
     */
    private static int handleCounter = 0;
    /**
     * Maps handle strings to opened filter objects; an entry stays until release removes it.
     */
    private static HashMap handles = new HashMap();
    private static final Object lock = new Object();

    public static String register(RSBContext context, int mode, String uri) throws RSBException {
        // The file is opened before the lock is taken, so a slow open does not block other handle
        // operations and a failed open leaves no table entry.
        Object json = openJson(context, mode, uri);
        String handle;
        synchronized (lock) {
            handle = nextHandle();
            handles.put(handle, json);
        }
        return handle;
    }

    public static void release(String handle) throws RSBException {
        if (handle == null || !handles.containsKey(handle)) {
            throw new ConnectorException("The handle '" + handle + "' is invalid.");
        }
        synchronized (lock) {
            handles.remove(handle);
        }
    }

    public static JsonReader openReader(RSBContext context, String handle) throws RSBException {
        if (!StringUtils.isNullOrEmpty(handle)) {
            Object json = lookup(handle);
            // A handle whose stored object is not a JsonReader is rejected.
            if (json instanceof JsonReader) {
                return (JsonReader) json;
            }
            throw new ConnectorException("The mode is not matched. The handle is not a valid EJSON handle.");
        }
        // Without a handle the reader is opened from the uri input and is not registered, so it
        // has no handle.
        return (JsonReader) openFromUri(context, MODE_READ);
    }

    private static Object openFromUri(RSBContext context, int mode) throws RSBException {
        // The uri input goes through the context's path mapping first; an empty result means
        // neither a handle nor a uri was supplied.
        String path = context.mapPath(context.getInput(URI_ARG));
        if (!StringUtils.isNullOrEmpty(path)) {
            try {
                return openJson(context, mode, path);
            } catch (RSBException e) {
                throw e;
            } catch (Exception e2) {
                throw new ConnectorException("Opening the XML file failed. " + StringUtils.describe(e2));
            }
        } else {
            throw new ConnectorException("The attribute handle or uri is required by the current operation.");
        }
    }

    private static Object openJson(RSBContext context, int mode, String path) throws RSBException {
        try {
            NamedFilter filter = new NamedFilter(path);
            // The filter is configured, enabled and given its input or output file before
            // initialize and open are called, in that order.
            filter.setConfig("StringProcessingOptions=3");
            filter.setEnabled(true);
            if (mode == MODE_READ) {
                filter.setInputFile(path);
            } else if (mode == MODE_WRITE) {
                filter.setOutputFile(path);
            } else {
                // Any mode other than MODE_READ or MODE_WRITE fails before the filter is opened.
                throw new ConnectorException("Unknown open mode");
            }
            filter.initialize();
            filter.open();
            return filter;
        } catch (RSBException e) {
            throw e;
        } catch (Exception e2) {
            throw new ConnectorException("Opening the Json file failed. " + StringUtils.describe(e2));
        }
    }

    private static String nextHandle() {
        synchronized (lock) {
            String handle = null;
            // handle starts as null so the loop runs at least once, and it continues past any
            // counter value already in the table.
            while (handle == null || handles.containsKey(handle)) {
                handle = "" + ++handleCounter;
            }
            return handle;
        }
    }

    private static Object lookup(String handle) throws RSBException {
        Object obj;
        synchronized (lock) {
            if (handle == null || !handles.containsKey(handle)) {
                throw new ConnectorException("The handle '" + handle + "' is invalid.");
            }
            obj = handles.get(handle);
        }
        return obj;
    }

    public static Vector<JsonEntry> listChildren(JsonReader reader, String uri) throws RSBException {
        if (reader == null) {
            throw new ConnectorException("Reader must be set");
        }
        Vector<JsonEntry> items = new Vector<>();
        // Saved so the finally block can return the reader to the caller's position even if
        // navigation throws.
        String currentPath = reader.getPath();
        try {
            // An empty or unknown uri yields an empty vector rather than an error.
            if (!StringUtils.isNullOrEmpty(uri)) {
                if (reader.hasPath(uri)) {
                    reader.moveTo(uri);
                    // A trailing slash asks for the node's children; without it the node itself is
                    // returned as one entry whose path is the uri as given.
                    if (uri.endsWith("/")) {
                        // Nodes of type 1 go to collectIndexed, which walks indexed paths [1],
                        // [2], … instead of child paths by position.
                        if (reader.getNodeType() != 1) {
                            int sourceNodesCount = reader.getChildCount();
                            if (sourceNodesCount > 0) {
                                for (int sNode = 0; sNode < sourceNodesCount; sNode++) {
                                    JsonEntry it = new JsonEntry();
                                    // Each child is visited and then the reader steps back with
                                    // "..", so the next getChildPath index is taken from the
                                    // parent again.
                                    reader.moveTo(reader.getChildPath(sNode));
                                    String itemName = reader.getName();
                                    String itemValue = reader.getValue();
                                    String itemText = reader.getText();
                                    String itemPath = reader.getPath();
                                    it.setName(itemName);
                                    it.setValue(itemValue);
                                    it.setText(itemText);
                                    it.setPath(itemPath);
                                    items.add(it);
                                    reader.moveTo("..");
                                }
                            } else {
                                // A node with no children is reported as a single entry named "@"
                                // that carries its own value and text.
                                JsonEntry it2 = new JsonEntry();
                                String itemName2 = "@";
                                String itemValue2 = reader.getValue();
                                String itemText2 = reader.getText();
                                String itemPath2 = reader.getPath();
                                it2.setName(itemName2);
                                it2.setValue(itemValue2);
                                it2.setText(itemText2);
                                it2.setPath(itemPath2);
                                items.add(it2);
                            }
                        } else {
                            collectIndexed(items, reader, uri);
                        }
                    } else {
                        JsonEntry it3 = new JsonEntry();
                        String itemName3 = reader.getName();
                        String itemValue3 = reader.getValue();
                        String itemText3 = reader.getText();
                        String itemPath3 = uri;
                        it3.setName(itemName3);
                        it3.setValue(itemValue3);
                        it3.setText(itemText3);
                        it3.setPath(itemPath3);
                        items.add(it3);
                    }
                }
            }
            return items;
        } finally {
            reader.moveTo(currentPath);
        }
    }

    private static void collectIndexed(Vector<JsonEntry> items, JsonReader reader, String path) {
        int indexCounter = 1;
        // Probes indexes from 1 upward until one is missing: for path "a/" it reads "a/[1]",
        // "a/[2]", … and stops at the first absent index, naming each entry "[n]".
        while (true) {
            String indexPath = indexedPath(path, indexCounter);
            if (!reader.hasPath(indexPath)) {
                return;
            }
            reader.moveTo(indexPath);
            JsonEntry it = new JsonEntry();
            it.setName("[" + indexCounter + "]");
            String itemValue = reader.getValue();
            String itemText = reader.getText();
            String itemPath = reader.getPath();
            it.setValue(itemValue);
            it.setText(itemText);
            it.setPath(itemPath);
            items.add(it);
            indexCounter++;
        }
    }

    /**
     * Adds a separator only when the path lacks a trailing slash, so both "a" and "a/" give
     * "a/[2]" for index 2.
     */
    private static String indexedPath(String path, int index) {
        if (path.endsWith("/")) {
            return path + "[" + index + "]";
        }
        return path + "/[" + index + "]";
    }

    public static String readText(JsonReader reader, String uri) throws ConnectorException {
        if (reader == null) {
            throw new ConnectorException("Reader must be set");
        }
        String currentPath = reader.getPath();
        try {
            // Returns null for an empty or absent uri; otherwise it returns the text at that path.
            if (StringUtils.isNullOrEmpty(uri) || !reader.hasPath(uri)) {
                return null;
            }
            reader.moveTo(uri);
            return reader.getText();
        } finally {
            reader.moveTo(currentPath);
        }
    }
}

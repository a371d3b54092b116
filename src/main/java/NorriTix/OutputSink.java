/*
 * Declares a byte sink with an open state, reads, sequential and positioned writes, object and
 * value accessors, setters for its handler, listener, filter, callback, target, name, path, level
 * and flags, and reset and closed-state control.
 */
package NorriTix;

interface OutputSink {
    public boolean isOpen();

    public int read(byte[] b, int off, int len);

    public void write(byte[] b, int off, int len) throws ArchiveException;

    public void writeAt(byte[] b, int off, int len, int pos) throws ArchiveException;

    public Object getObject();

    public Object getValue();

    public void setHandler(SinkHandler handler) throws ArchiveException;

    public void setPath(String path);

    public void setName(String name);

    public void setFlag(boolean value);

    public void setListener(SinkListener listener);

    public void setTarget(Object target);

    public void setLevel(int value);

    public void setFilter(SinkFilter filter);

    public void setEnabled(boolean value);

    public void setVisible(boolean value);

    public void setCallback(SinkCallback callback);

    public void reset();

    public void setClosed(boolean closed);
}

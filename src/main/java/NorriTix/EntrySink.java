/*
 * Declares a named participant that binds to a CodeBuilder for writing and to a ConnectionContext
 * for reading; either binding may fail with an RSBException.
 */
package NorriTix;

import rssbus.RSBException;

public abstract interface EntrySink {

    public abstract void bindWriter(CodeBuilder builder) throws RSBException;

    public abstract void bindReader(ConnectionContext context) throws RSBException;

    public abstract String getName();
}

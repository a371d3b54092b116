package NorriTix;

import rssbus.RSBException;

/**
 * Contract for logging and for writing and reading scripts through a ConnectionContext.
 */
interface ScriptHandler
{

    void log(String message);

    void write(ConnectionContext context, boolean scriptFile) throws RSBException;

    ResultReader read(ConnectionContext context) throws RSBException;
}

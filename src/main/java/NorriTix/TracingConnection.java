package NorriTix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The outermost layer of a connection chain, added while RSBHelper.enableTrace is set: each call
 * reaches it first and is logged (level 3, module Trace, to the connection's log where LogFile
 * sets one) before it is handed on.
 */
public class TracingConnection extends ConnectionLayer {
    public TracingConnection(ConnectionProperties settings, DbConnection inner) throws Exception {
        super(settings, inner);
    }

    /**
     * Routes the calls through a proxy whose handler logs each one, then makes it on the wrapped
     * layer.
     */
    @Override
    public void initialize() throws Exception {
        super.initialize();
        invocationHandler = (p, method, args) -> {
            if (session.getLogger() != null) {
                session.getLogger().log(3, "Trace", "{0}{1}", method.getName(), java.util.Arrays.toString(args));
            }
            try {
                return method.invoke(wrapped, args);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
        };
        proxy = (DbConnection) Proxy.newProxyInstance(DbConnection.class.getClassLoader(), new Class<?>[] { DbConnection.class }, invocationHandler);
    }
}

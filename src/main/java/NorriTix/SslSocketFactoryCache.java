package NorriTix;

import javax.net.ssl.SSLSocketFactory;

/**
 * Holder of socket factory.
 */
class SslSocketFactoryCache
{
    /**
     * The factory is cached together with the settings it was created with, and it is reused only
     * when both settings match.
     */
    private SSLSocketFactory sslSocketFactory = null; // SSLSocketFactory object
    private VerificationListener listener  = null; // VerificationListener object
    private boolean strictMode = false; // strict mode parameter
    /**
     * @return the cached socket factory.
     */
    public SSLSocketFactory getSslSocketFactory()
    {
        return sslSocketFactory;
    }

    /**
     * Checks whether the cached factory was created with the given settings.
     * @return true if a factory is cached for the given settings, false otherwise
     */
    public boolean matches(boolean strimpodemode, VerificationListener validationListener)
    {
        return sslSocketFactory != null && strictMode == strimpodemode
            && listener == validationListener;
    }

    /**
     * Stores the factory together with the settings it was created with.
     */
    public void set(SSLSocketFactory factory, final boolean strimpodemode,
        final VerificationListener validationListener) throws CloneNotSupportedException
    {
        this.sslSocketFactory = factory;
        this.strictMode = strimpodemode;
        this.listener = validationListener;
    }
}

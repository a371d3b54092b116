/*
 * Configures an S3-style storage client from connection settings. The constructor applies
 * provider-specific settings first, then fixed client options and pass-through properties. It then
 * sets timeout and credentials, copies optional settings, and finally hands itself to the shared
 * proxy, log, SSL and firewall configurators. The two callbacks route certificate checks and log
 * lines to an attached listener when one is set. Otherwise they fall back to the configured
 * certificate and log file.
 */
package NorriTix;

import java.util.ArrayList;

import rssbus.RSBException;

class S3Connection extends S3Client implements ConnectionSupport.SslTarget, ConnectionSupport.ProxyTarget, ConnectionSupport.FirewallTarget, ConnectionSupport.LogTarget {
    private final String sslCert;
    private final String logFile;
    private ConnectionListener logListener = null;
    private final ConnectionConfig settings;
    private final ArrayList<String> customKeys;

    public S3Connection(final ConnectionConfig settings) throws RSBException {
        this.settings = settings;
        // Accepts SSLServerCert, falling back to SSLCert when that is empty; the result is used
        // only for the fallback certificate check.
        this.sslCert = StringUtils.defaultIfEmpty(settings.getAttr("SSLServerCert"), settings.getAttr("SSLCert"));
        this.logFile = settings.getAttr("Logfile");
        this.customKeys = LogWriter.createEntries(settings);

        applyStorageSettings(settings);
        super.setConfig("UserAgent=CData Data Provider Engine - www.cdata.com - Accepts: gzip");
        super.setConfig("FollowRedirects=1");
        // Keep-alive defaults to on when UseHTTPKeepAlive is absent.
        super.setConfig("KeepAlive=" + StringUtils.fromBoolean(StringUtils.toBoolean(settings.getSetting("UseHTTPKeepAlive"), true)));
        super.setConfig("SimpleUploadLimit=-1");

        // Forwards each property not in the excluded names as "name=value", with "" when it has no
        // value.
        for (String prop : settings.propertyNames()) {
            if (isPassThroughSetting(prop)) {
                super.setConfig(prop + "=" + settings.getPropertyOr(prop, ""));
            }
        }

        // Timeout defaults to 60 when the setting is absent.
        super.setTimeout(settings.getIntAttr("Timeout", 60));
        super.setAccessKey(settings.getAttr("AccessKey"));
        super.setSecretKey(settings.getAttr("SecretKey"));

        // Each of these is set only when the source setting is non-empty. SecurityToken is renamed
        // to SessionToken for the client.
        copySetting("Region", "Region");
        copySetting("SecurityToken", "SessionToken");
        copySetting("UseVirtualHosting", "UseVirtualHosting");

        if (StringUtils.isPlatformHttpAvailable()) {
            StringUtils.initHttpClient(settings.getContext(), (String[]) null);
            super.setConfig("UsePlatformHTTPClient=true");
        }

        if (!StringUtils.isNullOrEmpty(settings.getAttr("EncryptionPassword")))
            super.setEncryptionPassword(settings.getAttr("EncryptionPassword"));

        ConnectionUtils.applyAccessPolicy(settings.getContext(), this);

        ConnectionSupport.configureProxy((ConnectionSupport.ProxyTarget) this, settings);
        ConnectionSupport.configureLog((ConnectionSupport.LogTarget) this, settings);
        ConnectionSupport.configureSsl((ConnectionSupport.SslTarget) this, settings);
        ConnectionSupport.configureFirewall((ConnectionSupport.FirewallTarget) this, settings);
    }

    public void setLogListener(Object listener) {
        logListener = (ConnectionListener) listener;
        super.setListener(logListener);
    }

    @Override
    public void onServerCertificate(byte[] cert, String serverHostname, String hash, String fingerprint, boolean[] boolAcceptCert) {
        // A listener takes over the decision entirely. Without one, the certificate is checked
        // only if it is not already accepted, and a check that throws leaves the flag as it was.
        if (logListener != null) {
            logListener.onServerCertificate(cert, serverHostname, hash, fingerprint, boolAcceptCert);
        }
        else if (!boolAcceptCert[0]) {
            try {
                boolAcceptCert[0] = CryptoHelper.checkCertificate(sslCert, logFile, cert, false);
            }
            catch (RSBException e) {
            }
        }
    }

    @Override
    public void onLog(int logLevel, String message, String application) {
        // Without a listener, a line is written only when Logfile is set; otherwise it is dropped.
        if (logListener != null) {
            logListener.onLog(logLevel, message, application);
        }
        else if (!StringUtils.isNullOrEmpty(logFile)) {
            LogWriter.writeEntry(settings, customKeys, logFile, logLevel, application, message);
        }
    }

    private void applyStorageSettings(ConnectionConfig settings) throws RSBException {
        String url = StringUtils.defaultIfEmpty(settings.getAttr("StorageBaseURL"), settings.getAttr("CustomURL"));

        // Chooses the client's service provider code per connection type. For Amazon and Oracle a
        // URL is set only when given, while a custom service always takes the URL. Wasabi uses no
        // URL.
        if (settings.getConnectionType() == ProviderType.AMAZON_S3) {
            super.setServiceProvider(0);

            if (!StringUtils.isNullOrEmpty(url)) {
                super.setConfig("URL=" + url);
            }
        }
        else if (settings.getConnectionType() == ProviderType.CUSTOM_S3_SERVICE) {
            super.setServiceProvider(255);
            super.setConfig("URL=" + url);
            super.setUseSsl(url.startsWith("https://"));
        }
        else if (settings.getConnectionType() == ProviderType.WASABI) {
            super.setServiceProvider(3);
        }
        else if (settings.getConnectionType() == ProviderType.ORACLE_CLOUD_STORAGE) {
            super.setServiceProvider(8);
            super.setConfig("OracleNamespace=" + settings.getAttr("OracleNamespace"));

            if (!StringUtils.isNullOrEmpty(url)) {
                super.setConfig("URL=" + url);
            }
        }
    }

    private void copySetting(String source, String nativeKey) throws RSBException {
        String sourceValue = settings.getAttr(source);
        if (!StringUtils.isNullOrEmpty(sourceValue))
            super.setConfig(nativeKey + "=" + sourceValue);
    }

    /**
     * Names are compared with equals, so a property is excluded only when its case matches
     * exactly.
     */
    private boolean isPassThroughSetting(String name) {
        return !name.equals("accesskey") && !name.equals("secretkey") && !name.equals("remotepath") && !name.equals("user") && !name.equals("password") && !name.equals("url")
                && !name.equals("StorageBaseURL") && !name.equals("remotefile");
    }

}

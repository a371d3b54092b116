package NorriTix;

import rssbus.RSBException;

/**
 * Oracle Cloud Object Storage (os://) through its S3-compatible API: the S3 storage, whose
 * client signs for the namespace's compat endpoint (OracleNamespace and Region, or
 * StorageBaseURL).
 */
class OracleCloudStorage extends S3StorageAdapter {
  OracleCloudStorage(ConnectionConfig connection, StreamResponseHandler listener) throws RSBException {
    super(connection, listener);
  }

  public static ProviderType[] getSupportedTypes() {
    return new ProviderType[] { ProviderType.ORACLE_CLOUD_STORAGE };
  }
}

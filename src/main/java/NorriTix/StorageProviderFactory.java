/*
 * A lazily created singleton that turns a connection's ProviderType into a storage Transport.
 * create builds a StreamResponseHandler from the config and passes it to createWith. createWith
 * refuses types missing from supportedTypes, picks the first provider class whose supported list
 * holds the type, and wraps it in adapter layers that differ per provider. Finally it puts a
 * TransportDecorator on top and registers that decorator as the handler's listener. accepts uses
 * the same table lookup for a scheme and connection properties.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

/**
 * A factory class for creating storage provider instances.
 */
public class StorageProviderFactory implements ResultFactory {

    /**
     * Only the keys matter: every entry maps to true and lookups use containsKey. A type missing
     * here is refused before any provider list is consulted.
     */
    private final Hashtable<ProviderType, Boolean> supportedTypes =
            new Hashtable<ProviderType, Boolean>();

    /**
     * Built on the first getInstance call and reused afterwards.
     */
    private static ResultFactory instance = null;

    /**
     * Creates a new instance.
     */
    private StorageProviderFactory() {
        this.supportedTypes.put(ProviderType.AZURE_BLOB, true);
        this.supportedTypes.put(ProviderType.AMAZON_S3, true);
        this.supportedTypes.put(ProviderType.SHARE_POINT, true);
        this.supportedTypes.put(ProviderType.SHARE_POINT_REST, true);
        this.supportedTypes.put(ProviderType.GOOGLE_DRIVE, true);
        this.supportedTypes.put(ProviderType.BOX, true);
        this.supportedTypes.put(ProviderType.WASABI, true);
        this.supportedTypes.put(ProviderType.DROPBOX, true);
        this.supportedTypes.put(ProviderType.FTP, true);
        this.supportedTypes.put(ProviderType.FTPS, true);
        this.supportedTypes.put(ProviderType.SFTP, true);
        this.supportedTypes.put(ProviderType.HTTP, true);
        this.supportedTypes.put(ProviderType.HTTPS, true);
        this.supportedTypes.put(ProviderType.LOCAL_FILE, true);
        this.supportedTypes.put(ProviderType.ABFS, true);
        this.supportedTypes.put(ProviderType.ABFSS, true);
        this.supportedTypes.put(ProviderType.ADL, true);
        this.supportedTypes.put(ProviderType.CUSTOM_STREAM, true);
        this.supportedTypes.put(ProviderType.ONE_DRIVE, true);
        this.supportedTypes.put(ProviderType.GOOGLE_CLOUD_STORAGE, true);
        this.supportedTypes.put(ProviderType.ORACLE_CLOUD_STORAGE, true);
        this.supportedTypes.put(ProviderType.CUSTOM_S3_SERVICE, true);
        this.supportedTypes.put(ProviderType.AZURE_FILE, true);
    }

    public static ResultFactory getInstance() {
        if (instance == null) {
            instance = new StorageProviderFactory();
        }
        return instance;
    }

    /**
     * Returns a storage provider for the storage definition specified by the connection
     * configuration.
     * @return A storage provider for the specified definition.
     */
    @Override
    public Transport create(ConnectionConfig config) throws RSBException {
        // Each call gets a new handler bound to this config. createWith makes the returned
        // decorator that handler's listener.
        return createWith(config, new StreamResponseHandler(config));
    }

    /**
     * Returns a storage provider for the storage definition specified by the connection 
     * configuration.
     * @return A storage provider for the specified definition.
     */
    @Override
    public Transport createWith(ConnectionConfig config, StreamResponseHandler handler) 
    		throws RSBException {
        ProviderType ct = config.getConnectionType();

        Transport result = null;
        // The branches are tested in order and the first provider list containing the type wins,
        // so a type listed by several providers goes to the earliest branch. If no list matches,
        // result stays null.
        if (this.supportedTypes.containsKey(ct)) {
            // Only AMAZON_S3 gets the extra ObjectStoreTransport layer; any other type in
            // S3StorageAdapter's list gets just the TransportAdapter.
            if (containsType(ct, S3StorageAdapter.getSupportedServices())) {
            	if (ct == ProviderType.AMAZON_S3 ) {
                    result = new ObjectStoreTransport(
                        new TransportAdapter(new S3StorageAdapter(config, handler), config), config);
            	}
            	else {
                    result = new TransportAdapter(new S3StorageAdapter(config, handler), config);
            	}
            } 
            else if (containsType(ct, AzureBlobStorage.getSupportedTypes())) {
                // Azure Blob types get the deepest stack, from the inside out: adapter,
                // object-store layer, layered transport, then delegating transport.
                result = new DelegatingTransport(
                		new LayeredTransport(
                				new ObjectStoreTransport(
                						new TransportAdapter(new AzureBlobStorage(
                								config, handler), config),
                						config)));
            }
            else if(containsType(ct, HttpStorage.getSupportedTypes())) {
            	// HttpStorage, LocalFileStorage and GoogleDriveStorage are returned without a
            	// TransportAdapter and serve as the Transport directly.
            	result = new HttpStorage(config, handler);
            }
            else if (containsType(ct, FtpStorage.supportedProtocols())) {
            	result = new TransportAdapter(new FtpStorage(config, handler), config);
            }
            else if (containsType(ct, SftpStorageProvider.getSupportedTypes())) {
            	result = new TransportAdapter(
                		new SftpStorageProvider(config, handler), config);
            }   
            else if (containsType(ct, LocalFileStorage.getSupportedTypes())) {
            	result = new LocalFileStorage(config, handler);
            }
            else if (containsType(ct, BoxStorage.getSupportedTypes())) {
            	result = new TransportAdapter(new BoxStorage(config, handler), config);
            }
            else if (containsType(ct, DropboxStorage.getSupportedTypes())) {
            	result = new TransportAdapter(new DropboxStorage(config, handler), config);
            }
            else if (containsType(ct, OneDriveStorage.getSupportedTypes())) {
            	result = new TransportAdapter(new OneDriveStorage(config, handler), config);
            }
            else if (containsType(ct, SharePointStorage.getSupportedTypes())) {
            	result = new TransportAdapter(new SharePointStorage(config, handler), config);
            }
            else if (containsType(ct, GoogleDriveStorage.getProviderTypes())) {
            	result = new GoogleDriveStorage(config, handler);
            }
            else if (containsType(ct, DataLakeStorage.getSupportedTypes())) {
            	result = new DelegatingTransport(
            			new TransportAdapter(
            					new DataLakeStorage(config, handler), config));
            }   
            else if (containsType(ct, AzureFileStorage.getSupportedTypes())) {
            	result = new TransportAdapter(new AzureFileStorage(config, handler), config);
            }
            else if(containsType(ct, GCloudStorageConnector.getSupportedTypes())) {
            	// The GCloud connector goes into ObjectStoreTransport with no TransportAdapter
            	// around it. Only here is the extra false argument passed.
            	result = new DelegatingTransport(
            			new ObjectStoreTransport(
        				new GCloudStorageConnector(config, handler), config, 
        				false));
            }
            // S3StorageAdapter lists ORACLE_CLOUD_STORAGE too, so the S3 branch above takes os:// first.
            else if (containsType(ct, OracleCloudStorage.getSupportedTypes())) {
            	result = new ObjectStoreTransport(
            			new TransportAdapter(
        				new OracleCloudStorage(config, handler), config), config);
            }
            else if (containsType(ct, CustomStreamStorage.getSupportedTypes())) {
            	result = new TransportAdapter(new CustomStreamStorage(config, handler), config);
            }
        }
        
        // Reached when the type is not in supportedTypes, or is in it but no provider list
        // contains it.
        if (result == null) {                                                                      
            throw new RSBException("500", "The selected storage source is not supported!");
        }
        else {
        	
        	// Build a response wrapper around the storage provider.
        	TransportDecorator rsp;
        	// Local file and custom stream transports are decorated directly; every other type is
        	// first wrapped in RemoteTransport.
        	if (ct == ProviderType.LOCAL_FILE || ct == ProviderType.CUSTOM_STREAM) {
        		rsp = new TransportDecorator(result, handler);
        	}
        	else {
        		rsp = 
        			new TransportDecorator(
        					new RemoteTransport(result), handler);	
        	}
        	
        	// The handler's listener is the same outermost decorator that the caller receives.
        	handler.setListener(rsp);         
        	return rsp;        	
        }
    }

    @Override
    public boolean accepts(String scheme, ConnectionProperties connection) {
        // Accepts the detected type only if it is a key of supportedTypes; no provider list is
        // checked here.
        ProviderType t = ConnectionStrings.detectStorageType(scheme, connection); 
        return this.supportedTypes.containsKey(t);
    }

	/**
	 * Compares by reference with == and returns false for an empty array.
	 */
	private boolean containsType(ProviderType ct, ProviderType[] types) {
		for (ProviderType t : types) {
			if (ct == t) {
				return true;
			}
		}
		
		return false;
	}
}

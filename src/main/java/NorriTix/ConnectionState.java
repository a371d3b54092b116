package NorriTix;

public interface ConnectionState extends ConnectionProperties, ConnectionOptions {

	public boolean isConnected();

	public boolean isReadOnly(); 
}

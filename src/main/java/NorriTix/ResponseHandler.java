/*
 * Callbacks a request reports its progress to: connection details, status and errors, settings,
 * ranges, per-item request data, payload chunks, text and the final outcome. The interface fixes
 * no call order; implementations receive each event as the caller produces it.
 */
package NorriTix;

public  interface ResponseHandler  {
   void reportConnection(String protocol, String serverName, String path, int port, String userName, String password);
   void reportCode(int status);
   void reportError(int status, String description);
   /**
    * eod is an array, so an implementation can write to it and the caller can read the change.
    */
   void reportFlags(int type, int flags,  boolean[] eod);
   void reportSetting(String name, String value);
   void reportDetail(int size, String section, String required);
   void reportRange(int head, long offset, long length, int max);
   void reportRequest(String name, String value, String operation, String localPath, int type, String typeDescription, String groupName, long totalCount, String description, boolean eod);
   void reportPayload(byte [] content, String eTag, String modDate, String description, boolean[] eod );
   void reportText(String text);
   void reportState(int status);
   void reportData(int bufferLength, long size, int offset, byte[] t);
   /**
    * The request has ended: the status, the start of the response body and the error, if any.
    */
   void onComplete(int status, byte[] response, rssbus.RSBException error);
   void onContentType(String contentType);

}

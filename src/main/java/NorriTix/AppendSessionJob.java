/*
 * Uploads one block of bytes to a remote file at a given byte position. write builds an append URL
 * from the path, the offset and a fixed timeout, then sends the block through RequestBuilder with
 * the account's item and its ADLGen2Account property. getName labels the job by its number.
 */
package NorriTix;

class AppendSessionJob implements Encodable
{
   private final int jobId;
   private final String path;
   private final long offset;
   private final byte[] data;
   private final ConnectionConfig account;

   public AppendSessionJob(int jobId, String path, byte[] data, long offset, ConnectionConfig account)
   {
      this.jobId = jobId;
      this.path = path;
      this.offset = offset;
      this.data = data;
      this.account = account;
   }

   @Override
   public void write(ValueHolder valueHolder) throws Exception
   {
      // Example: path "/dir/f.txt" with offset 1024 gives
      // "/dir/f.txt?action=append&position=1024&timeout=901"; the path is concatenated as is, with
      // nothing encoded.
      String appendUrl = path + "?action=append&position=" +
          offset + "&timeout=901";
      // Sent as PATCH with data as the body; valueHolder is not used.
      new RequestBuilder().executeWithBody(account.getItem(), appendUrl,
          account.getProperty("ADLGen2Account"), "PATCH", null, data);
   }

   @Override
   public String getName()
   {
      return "AzureDataLakeGen2AppendSessionJob-" + String.valueOf(jobId);
   }
}

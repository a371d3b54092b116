/*
 * Gives read-only file access over HTTP. open issues a GET through a DefaultEventTarget built with
 * this object, and onTransfer appends each received chunk to m_buffer, whose contents open then
 * returns as an in-memory stream. m_buffer is non-null only while open runs, so chunks that arrive
 * at any other time are dropped. getFileName returns the URI path, and every other file operation
 * throws IOException, either directly or by calling a method that does.
 */
package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import rssbus.RSBException;

class HttpFileAccess implements ExtendedFileService, ColumnSource
{
   /**
    * Replaced on each open call; this is the client that performs the current request.
    */
   private DefaultEventTarget m_client;
   /**
    * Collects the response body during open and is set back to null afterwards.
    */
   private ByteArrayOutputStream m_buffer;

   @Override
   public void createDir (String path) throws IOException
   {
      throw new IOException("createDir() not supported for HTTP access");
   }

   @Override
   public void delete (String path) throws IOException
   {
      throw new IOException("delete() not supported for HTTP access");
   }

   @Override
   public String getFileName (String sUri) throws IOException
   {
      return URI.create(sUri).getPath();
   }

   @Override
   public long getLastModified (String path) throws IOException
   {
      throw new IOException("getLastModified() not supported for HTTP access");
   }

   @Override
   public void move (String path1, String path2) throws IOException
   {
      throw new IOException("move() not supported for HTTP access");
   }

   @Override
   public void copyWithOptions(String path1, String path2, String options) throws IOException, RSBException
   {
      throw new IOException("copy() not supported for HTTP access");
   }

   @Override
   public InputStream open (String path, String options, boolean compress)
      throws IOException
   {
      try {
         // Setup the socket.
         m_client = new DefaultEventTarget(this);
         m_client.setConfig("useragent=Example Agent");
         m_client.setRequestMode(1);
         // The buffer must exist before get runs, or onTransfer would drop the incoming chunks.
         m_buffer = new ByteArrayOutputStream();

         // The body is read from m_buffer as soon as get returns, so the chunks must have arrived
         // through onTransfer by then.
         m_client.get(path);

         ByteArrayInputStream bais = new ByteArrayInputStream(m_buffer.toByteArray());
         m_buffer.close();
         // Clearing the field makes onTransfer ignore any later chunks; because both fields are
         // shared, one instance serves one open at a time.
         m_buffer = null;

         return bais;
      }
      catch (ArchiveException | RSBException e)
      {
        // The client's errors are converted; the message is kept but not the cause.
        throw new IOException(e.getMessage());
      }
   }

   @Override
   public OutputStream openWrite (String path, String options, boolean compress)
      throws IOException
   {
      throw new IOException("openWrite() not supported for HTTP access");
   }

   @Override
   public void renameWithOptions(String path1, String path2, String unused) throws IOException, RSBException
   {
      // Rename, link and owner changes forward to move, delete and createDir, so they throw the
      // same IOException as those methods.
      move(path1, path2);
   }

   @Override
   public void linkTo(String linkPath, String path) throws IOException, RSBException
   {
      delete(linkPath);
   }

   @Override
   public void setOwner(String path, String ownerString) throws IOException, RSBException
   {
      createDir(path);
   }

   @Override
   public FileEntry[] listFiles(String path, String filter, String options)
         throws IOException, RSBException
   {
      throw new IOException("listDir() not supported for HTTP access");
   }

   @Override
   public boolean exists(String path, String unused) throws IOException, RSBException
   {
      throw new IOException("exists() not supported for HTTP access");
   }

   @Override
   public String getProperty(String path, String propName) throws IOException, RSBException
   {
      throw new IOException("fileordir() not supported for HTTP access");
   }

   @Override
   public String getMimeType(String path) throws IOException, RSBException
   {
      throw new IOException("getParentDirName() not supported for HTTP access");
   }

   /**
    * Of the client callbacks, only onTransfer does any work; the others are empty.
    */
   @Override
   public void onConnected(int total, String url)
   {
   }

   @Override
   public void onConnectionStatus(String mimeType, int total, String url)
   {
   }

   @Override
   public void onDisconnected(int bytesRead, String url)
   {
   }

   @Override
   public void onEndTransfer(int total)
   {
   }

   @Override
   public void onError(int total, String url)
   {
   }

   @Override
   public void onHeader(String reqUrl, String mimeType)
   {
   }

   @Override
   public void onLog(int block, String url, String chainId)
   {
   }

   @Override
   public void onRedirect(String mimeType, boolean[] cancel)
   {
   }

   @Override
   public void onSetCookie(String reqUrl, String remoteUrl, String postReq, String usr, String pwd, boolean preEmpt)
   {
   }

   @Override
   public void onServerAuthentication(byte[] respData, String reqUrl, String remoteUrl, String chainId, boolean[] cancel)
   {
   }

   @Override
   public void onSslStatus(String reqUrl)
   {
   }

   @Override
   public void onStartTransfer(int block)
   {
   }

   @Override
   public void onStatus(String url, int totalBytes, String contentType)
   {
   }

   @Override
   public void onTransfer(int block, long offset, int chunkSize, byte[] chunk)
   {
      // Chunks that arrive outside an open call have no buffer to go to and are skipped.
      if (null == m_buffer)
         return;

      try
      {
         // An IOException from the in-memory buffer is swallowed and the chunk is lost.
         m_buffer.write(chunk);
      }
      catch (IOException e)
      {
      }
   }
}

/*
 * Wraps a JsonWriterEngine behind calls that throw no checked exceptions. Getters read straight
 * from the engine, while setters and document actions turn an ArchiveException into a
 * ConnectionException. The engine is created with this object as its listener, and onEvent, onLog
 * and onStatus pass each event on to the outer listener when one is set. The constructor gives the
 * engine fixed starting settings while its initializing flag is raised.
 */
package NorriTix;

public class JsonWriterWrapper implements WriterListener
{
   /**
    * Created by the constructor; close is the only method that checks it for null.
    */
   private JsonWriterEngine _writer = null;
   /**
    * Optional; while it is null, engine events are dropped.
    */
   private WriterListener _listener = null;

   public JsonWriterWrapper()
   {
      // Chains to the three-argument constructor with no listener and no owner.
      this(null);
   }

   public JsonWriterWrapper(WriterListener listener)
   {
      this(listener, null);
   }

   public JsonWriterWrapper(WriterListener listener, Object owner)
   {
      _listener = listener;

      try
      {
         // A null owner makes this wrapper the engine's owner as well as its listener.
         _writer = new JsonWriterEngine(this, (owner == null) ? this : owner);
         // The flag stays raised only while the defaults below are applied.
         _writer.initializing = true;
         _writer.setEnabled(false);
         _writer.setEncoding("");
         _writer.setWidth(88);
         _writer.setLineBreak("");
         _writer.setText("");
         _writer.setIndent(60);
         _writer.setNamespace("");
         _writer.setPrettyPrint(false);
      }
      catch (ArchiveException e)
      {
      }
      // Cleared even if a setter failed, because the catch above discards the ArchiveException.
      _writer.initializing = false;
   }

   /**
    * Can be swapped at any time, and later events go to the new listener.
    */
   public void setListener(WriterListener listener)
   {
      _listener = listener;
   }

   public byte[] getBytes()
   {
      return _writer.getBytes();
   }

   public String getText()
   {
      return _writer.getText();
   }

   /**
    * Like each setter and action below, this rethrows engine errors as the unchecked
    * ConnectionException.
    */
   public void setEncoding(String value)
   {
      try
      {
         _writer.setEncoding(value);
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public int getIndent()
   {
      return _writer.getIndent();
   }

   public void setWidth(int width)
   {
      try
      {
         _writer.setWidth(width);
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public String getEncoding()
   {
      return _writer.getEncoding();
   }

   public void setLineBreak(String value)
   {
      try
      {
         _writer.setLineBreak(value);
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public String getName()
   {
      return _writer.getName();
   }

   public void setText(String value)
   {
      try
      {
         _writer.setText(value);
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public int getLength()
   {
      return _writer.getLength();
   }

   public void setIndent(int value)
   {
      try
      {
         _writer.setIndent(value);
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public String getNamespace()
   {
      return _writer.getNamespace();
   }

   public void setNamespace(String value)
   {
      try
      {
         _writer.setNamespace(value);
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public boolean isClosed()
   {
      return _writer.isClosed();
   }

   public void setPrettyPrint(boolean value)
   {
      try
      {
         _writer.setPrettyPrint(value);
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   /**
    * Named flushBuffer, but it calls the engine's flush.
    */
   public void flushBuffer()
   {
      try
      {
         _writer.flush();
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public String escapeText(String value)
   {
      try
      {
         return _writer.escapeText(value);
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public void beginDocument()
   {
      try
      {
         _writer.beginDocument();
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public void endDocument()
   {
      try
      {
         _writer.endDocument();
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public void reset()
   {
      try
      {
         _writer.reset();
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   public void close()
   {
      try
      {
         // A wrapper whose engine was never built closes without error.
         if (_writer != null)
            _writer.close();
      }
      catch (ArchiveException e)
      {
         throw new ConnectionException(e);
      }
   }

   // Encodable implementation.
   @Override
   public void onEvent(int category, String e)
   {
      // Events are forwarded unchanged, and with no listener they are ignored.
      if (_listener != null)
      {
         _listener.onEvent(category, e);
      }
   }

   @Override
   public void onLog(int category, String status, String remedy)
   {
      if (_listener != null)
      {
         _listener.onLog(category, status, remedy);
      }
   }

   @Override
   public void onStatus(int len, String mime)
   {
      if (_listener != null)
      {
         _listener.onStatus(len, mime);
      }
   }
}

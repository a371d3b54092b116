package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Streams XML based on the input results.
 */
public class RestXmlWriter extends StreamOperation
{
   /**
    * Converter used to write result set to xml.
    */
   public ResultXmlWriter writer;

   /**
    * Creates a Rest Xml Writer instance.
    * 
    */
   public RestXmlWriter() throws RSBException
   {
      super();
   }

   /**
    * Creates a Rest Xml Writer instance.
    * @param context the extension context
    */
   public RestXmlWriter(RSBContext context) throws RSBException
   {
      super(context);
   }

   /**
    * Creates a Rest Xml Writer instance.
    * @param globalScope the scope
    * @param explicitSO flag passed on to the base operation
    */
   public RestXmlWriter(RSBContext globalScope, boolean explicitSO) throws RSBException
   {
      super(globalScope, explicitSO);
   }

   /**
    * Writes the beginning part of the response.
    */
   @Override
   public void start() throws RSBException
   {
      super.start();
      // Runs after the base start, so the writer gets the header as it stands once the base
      // operation has started.
      writer.setHeader(header);
   }

   /**
    * Writes text to output.
    * @param text string to write
    */
   @Override
   public void writeText(String text)
   {
      writer.append(text);
   }

   /**
    * Initializes the result writer.
    * @param context RSBContext of the extension
    */
   @Override
   public void begin(RSBContext context) throws RSBException
   {
      // A writer assigned before begin is reused; a new one is created only when none is set.
      if (writer == null)
         writer = new ResultXmlWriter(context);

      // configure writer
      writer.setStreaming(true);
      writer.setWriteSchema(false);
      // The keys, prefix and namespace used below are read only after configure(context) has run.
      configure(context);
      // A single key goes through setKey; zero or several keys are passed on as a list.
      if (keys.size() == 1)
         writer.setKey(keys.get(0));
      else
         writer.setKeys(keys);
      // The prefix goes out before any row is written.
      writer.append(prefix);
      writer.setNamespace(namespace);
   }

   /**
    * Passes a download callback item on to the writer.
    * @param item the item to pass on
    */
   @Override
   public void setItem(Object item)
   {
      // Null items and anything other than a DownloadCallback are ignored.
      if ((item != null) && (item instanceof DownloadCallback))
         writer.setCallback((DownloadCallback) item);
   }

   /**
    * Writes all cached items to output.
    */
   @Override
   public void flushItems() throws RSBException
   {
      // write out the page
      if (values.size() == 1)
         writer.writeValue(element, values.get(0), true);
      else
         writer.writeValues(element, values, true);
   }

   /**
    * Writes a portion of a character array to output.
    * @param ch the character array to write from
    * @param start the starting offset in the character array to start writing from
    * @param length the number of characters to write
    */
   @Override
   public void writeChars(char[] ch, int start, int length) throws Exception
   {
      writer.writeChars(ch, start, length);
   }

   /**
    * Ensures all data is flushed to output.
    */
   @Override
   public void finish() throws RSBException
   {
      // The result is taken from the writer before the writer is closed.
      result = writer.getResult();

      if (writer != null)
         writer.close();
   }
}

/*
 * Writes an uploaded file to the mapped path of the File input, taking the bytes either straight
 * from the HTTP request body or from the Data input, Base64-decoded when asked. The file stream is
 * opened first, filled and closed, and only then are the file output and a pushed item set. Any
 * IOException along the way becomes an RSBException naming the path.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBFileService;
import rssbus.RSBOperation;

public class FileReceiver implements RSBOperation {

    @Override
    public String info() {
        return "<rsb:info desc='Receives a file from the request.'>" +
                "<ns prefix='file' name='http://www.rssbus.com/ns?FileOps/2.0'/>" +
                "<input name='File' desc='The name of the file being received.' required='true' />" +
                "<input name='Data' desc='The file contents.  This input must be the last field in the form.' />" +
                "<input name='Encoding' desc='The transfer encoding of the data.' values='None,Base64' />" +
                "<input name='ReadFromRequest' desc='When set to true, the file contents will be read directly " +
                "from the body contents of the HTTP Post.' values='true,false' def='false'/>" +
                "<output name='File' desc='The full path of the file written.'/>" +
                "</rsb:info>";
    }

    @Override
    public void exec(RSBContext context) throws RSBException {
        RSBFileService fileSvc = (RSBFileService)
                context.getService("file.service");

        String dest = context.mapPath(
                context.getInput("File")
        );

        OutputStream dataFile = null;
        try {
            dataFile = fileSvc.openWrite(dest, "w", true);

            HttpRequest2 httpRequest = HttpContext.current().getRequest();
            String readRequest = context.getInput("ReadFromRequest");
            // Only "true", in any letter case, reads the body; a missing input takes the form
            // path.
            if (readRequest != null && readRequest.equalsIgnoreCase("true")) {

                InputStream in = httpRequest.getInputStream();

                int totalRead = 0;
                byte[] buffer = new byte[64 * 1024];
                while (true) {
                    int bytesRead = in.read(
                            buffer, 0, buffer.length);
                    // Copies in 64 KB blocks until read reports no more bytes.
                    if (bytesRead <= 0) break;

                    dataFile.write(buffer, 0, bytesRead);
                    totalRead += bytesRead;
                }
            } else {
                String fileData = context.getInput("data");
                // An empty or missing value fails before anything is written, but the destination
                // has already been opened for writing.
                if (fileData == null || fileData.length() == 0)
                    throw new RSBException(
                            "file:Receive",
                            "File contents must be specified.");

                // The string is turned into bytes with the platform default charset.
                byte[] data = fileData.getBytes();
                String encoding = context.getInput("encoding");
                if (encoding != null && encoding.equalsIgnoreCase("base64")) {
                    // The MIME decoder skips line breaks and other characters outside the Base64
                    // alphabet, so wrapped input still decodes.
                    data = java.util.Base64.getMimeDecoder().decode(data);
                }

                dataFile.write(data, 0, data.length);
            }
            dataFile.close();
            // Clearing the reference keeps the finally block from closing the stream a second
            // time; a close that fails here still lands in the IOException handler.
            dataFile = null;
            context.setOutput("file", dest);
            context.pushItem(
                    "Receive file.",
                    "File \"" + dest + "\" was uploaded.");
        } catch (IOException ioex) {
            throw new RSBException(
                    "file:Receive",
                    "Unable to write data to \"" + dest + "\". Error: " + ioex.getMessage() + ".");
        } finally {
            if (dataFile != null) {
                // A close error during cleanup is dropped, so the exception already in flight is
                // the one thrown.
                try {dataFile.close();} catch (IOException ioex) {}
            }
        }
    }
}

/*
 * Extracts an archive read from the "archive" input and reports each extracted entry as output.
 * exec checks the optional type and the required extractto input, opens the archive stream, then
 * picks one of four readers by the upper-cased type, with ZIP as the default. Each reader is built
 * with this operation as its callback target and is given the stream before extract() runs. After
 * extraction, each entry's name, sizes and formatted timestamp become outputs and one item is
 * pushed per entry.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class ArchiveExtractOperation2
        extends BaseOperation
        implements ProgressListener, ChunkListener, ArchiveSink, EventSource, RSBOperation {

    @Override
    public String info() {
        return "";
    }

    @Override
    public void exec(RSBContext context) throws RSBException {
        InputStream ist = null;
        try {
            // The type check runs only when type is non-empty and ignores case, so "targz" passes
            // and "RAR" throws. An empty type skips the check and falls through to the ZIP default
            // below.
            if (!StringUtils.isNullOrEmpty(context.getInput("type")))
                if (!(StringUtils.equalsIgnoreCase(context.getInput("type"), "ZIP") ||
                        StringUtils.equalsIgnoreCase(context.getInput("type"), "TAR") ||
                        StringUtils.equalsIgnoreCase(context.getInput("type"), "JAR") ||
                        StringUtils.equalsIgnoreCase(context.getInput("type"), "GZIP") ||
                        StringUtils.equalsIgnoreCase(context.getInput("type"), "TARGZ")))
                    throw new ConnectorException("type should be set to one of these values: ZIP,TAR,JAR,GZIP,TARGZ");

            if (StringUtils.isNullOrEmpty(context.getInput("extractto")))
                throw new ConnectorException("extractto is required.");

            ist = StringUtils.openInputStream(context, context.getInput("archive"));
            // Upper-casing lets the plain equals checks below match any casing that the validation
            // accepted.
            String type = StringUtils.defaultIfEmpty(context.getInput("type"), "ZIP").toUpperCase();

            if (type.equals("GZIP")) {
                GzipReader w = new GzipReader(this);
                w.setInputStream(ist);
                w.extract();
                context.setOutput("filename#", w.getFileName());
                // A gzip stream yields one file, so one item is pushed and both size outputs are
                // left empty.
                context.setOutput("compressedsize#", "");
                context.setOutput("decompressedsize#", "");
                context.setOutput("lastmodified#", formatTimestamp(w.getLastModified()));
                context.pushItem(w.getFileName(), null);
            } else if (type.equals("TAR") || type.equals("TARGZ")) {
                TarReader w = new TarReader(this);
                w.setInputStream(ist);
                // TARGZ reuses the tar reader with gzip decompression turned on.
                if (type.equals("TARGZ"))
                    w.setGzipCompressed(true);
                w.extract();
                // Indexes run from 0 to getFileCount()-1; for each one the four outputs are set
                // before its item is pushed. With zero entries, nothing is pushed.
                for (int c = 0; c < w.getFileCount(); c++) {
                    context.setOutput("filename#", w.getFileName(c));
                    context.setOutput("compressedsize#", "" + w.getCompressedSize(c));
                    context.setOutput("decompressedsize#", "" + w.getDecompressedSize(c));
                    context.setOutput("lastmodified#", formatTimestamp(w.getLastModified(c)));
                    context.pushItem(w.getFileName(c), null);
                }
            } else if (type.equals("JAR")) {
                JarReader w = new JarReader(this);
                w.setInputStream(ist);
                w.extract();
                for (int c = 0; c < w.getFileCount(); c++) {
                    context.setOutput("filename#", w.getFileName(c));
                    context.setOutput("compressedsize#", w.getCompressedSize(c) + "");
                    context.setOutput("decompressedsize#", w.getDecompressedSize(c) + "");
                    context.setOutput("lastmodified#", formatTimestamp(w.getLastModified(c)));
                    context.pushItem(w.getFileName(c), null);
                }
            } else if (type.equals("ZIP")) {
                ZipReader w = new ZipReader(this);
                w.setInputStream(ist);
                // Only the ZIP path reads the password input, and it passes the value as given.
                w.setPassword(context.getInput("password"));
                w.extract();
                for (int c = 0; c < w.getFileCount(); c++) {
                    context.setOutput("filename#", w.getFileName(c));
                    context.setOutput("compressedsize#", w.getCompressedSize(c) + "");
                    context.setOutput("decompressedsize#", w.getDecompressedSize(c) + "");
                    context.setOutput("lastmodified#", formatTimestamp(w.getLastModified(c)));
                    context.pushItem(w.getFileName(c), null);
                }
            }
            // Closing here and then nulling the reference keeps the finally block from closing the
            // stream a second time. If an exception occurs, the reference is still set, so finally
            // closes the stream and swallows any close error.
            ist.close();
            ist = null;
        } catch (IOException e) {
            throw new ConnectorException(e);
        } finally {
            if (ist != null) {
                try {
                    ist.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * This callback and the ones below have empty bodies, so anything the readers report here is
     * discarded.
     */
    @Override
    public void reportColumns(int count, String[] cols) {
    }

    @Override
    public void reportFlags(int operation, boolean[] flags) {
    }

    @Override
    public void reportCode(int responseCode) {
    }

    @Override
    public void reportRecord(String id, int modifiedCount, int record, String table, boolean[] flags) {
    }

    @Override
    public void reportRow(String[] row, boolean[] flags) {
    }

    @Override
    public void reportChunk(byte[] chunk, String name, long dataPos, int dataLen) {
    }
}

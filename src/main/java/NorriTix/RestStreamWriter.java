/*
 * Streams selected entries of an archive from an input stream into a ChunkSink. execute picks a
 * zip, tar (gzip-compressed when mode is 3) or gzip reader by mode and registers this object with
 * it, and the other methods are the listener callbacks it receives: reportFlags decides for each
 * entry whether its name matches a pattern, and reportChunk forwards that entry's data while it
 * matches. A write failure is kept and rethrown once extraction returns, and the input stream is
 * closed on every path out of execute.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;

import rssbus.RSBException;

public class RestStreamWriter implements OperationOutput, ResultListener2, OperationLifecycle {
    private InputStream stream;
    private ChunkSink sink;
    private String[] matchPatterns;
    private int mode;
    private ZipReader assertionWriter;
    private TarReader idWriter;
    private GzipReader progressWriter;
    /**
     * Whether the current entry's name matched; recomputed for each entry in reportFlags.
     */
    private boolean matched = false;
    /**
     * Passed to the sink with each write; true only for the first written chunk of an entry.
     */
    private boolean firstChunk = true;
    /**
     * Holds the latest failure from reportChunk, which cannot throw it; execute rethrows it after
     * extraction.
     */
    private RSBException error;

    public RestStreamWriter(InputStream stream, ChunkSink sink, int mode, String[] matchPatterns) {
        this.stream = stream;
        this.sink = sink;
        this.matchPatterns = matchPatterns;
        this.mode = mode;
    }

    public void execute() throws RSBException {
        try {
            // Modes 1 and 4 use the zip and gzip readers, 2 and 3 the tar reader; any other mode
            // extracts nothing but still closes the stream.
            if (this.mode == 1) {
                assertionWriter = new ZipReader(this);
                assertionWriter.setInputStream(this.stream);
                assertionWriter.config("WriteToProgressEvent=true");
                this.assertionWriter.extract();
            } else if (this.mode != 2 && this.mode != 3) {
                if (this.mode == 4) {
                    progressWriter = new GzipReader(this);
                    progressWriter.setInputStream(this.stream);
                    progressWriter.config("WriteToProgressEvent=true");
                    this.progressWriter.extract();
                }
            } else {
                this.idWriter = new TarReader(this);
                idWriter.setInputStream(this.stream);
                idWriter.config("WriteToProgressEvent=true");
                if (this.mode == 3) {
                    idWriter.setGzipCompressed(true);
                }

                this.idWriter.extract();
            }

            if (error != null) {
                throw error;
            }
        } finally {
            // Close failures are swallowed so they do not replace an error already being thrown.
            try {
                this.stream.close();
            } catch (IOException ignored) {
            }

        }

    }

    @Override
    public void reportFlags(int index, boolean[] resultsFlags) {
        // Each mode reads the entry name from its reader and clears that entry's output path; an
        // unknown mode leaves the name empty, so nothing matches.
        String value = "";
        if (this.mode == 1) {
            value = this.assertionWriter.getFileName(index);
            this.assertionWriter.setOutputPath(index, "");
        } else if (this.mode != 2 && this.mode != 3) {
            if (this.mode == 4) {
                value = this.progressWriter.getFileName();
                this.progressWriter.setOutputPath("");
            }
        } else {
            value = this.idWriter.getFileName(index);
            this.idWriter.setOutputPath(index, "");
        }

        this.matched = !StringUtils.isNullOrEmpty(value) && matchesAny(value, this.matchPatterns);
        // Resetting here makes the next written chunk count as the start of this entry.
        this.firstChunk = true;
    }

    @Override
    public void reportCode(int code) {

    }

    @Override
    public void reportRecord(String id, int modifiedCount, int record, String table, boolean[] flags) {
    }

    @Override
    public void reportRow(String[] columns, boolean[] flags) {
    }

    @Override
    public void reportColumns(int count, String[] flags) {
    }

    @Override
    public void reportChunk(byte[] data, String fileName, long dataPos, int dataLen) {
        try {
            // Chunks of unmatched entries are dropped; fileName goes to the sink unchanged.
            if (this.matched) {
                this.sink.write(data, fileName, this.firstChunk);
                this.firstChunk = false;
            }

        } catch (Exception e) {
            this.error = new ConnectorException(e);
        }
    }

    // Bare extensions such as "txt" or ".txt" are widened to "*.txt" before matching; a name with
    // a dot or a wildcard, such as "people.csv" or "people*", is matched as given.
    private static boolean matchesAny(String name, String[] patterns) {
        // Null patterns match nothing. A leading '*' is kept as is, a bare word holding '?' is not
        // widened, and null or empty entries reach matchesWildcard unchanged; the first matching
        // pattern ends the search.
        if (patterns == null) {
            return false;
        } else {
            for (String pat : patterns) {
                if (pat != null && pat.length() > 0) {
                    switch (pat.charAt(0)) {
                    case '*':
                        break;
                    case '.':
                        pat = '*' + pat;
                        break;
                    default:
                        if (pat.indexOf('.') < 0 && pat.indexOf('*') < 0 && pat.indexOf('?') < 0)
                            pat = "*." + pat;
                    }
                }

                if (StringUtils.matchesWildcard(pat, name)) {
                    return true;
                }
            }

            return false;
        }
    }
}

package NorriTix;

/**
 * How a table's column metadata is read: through the metadata cache (cached), read afresh
 * (refresh), and whether a table of no columns is an error (strict).
 */
public class MetadataOptions {
    public boolean cached;
    public boolean refresh;
    public boolean strict;
}

package NorriTix;

import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * XmlOperationBase releases its handler in a finally block after open, so release must cope with a
 * failed open or a prior cancel.
 */
public interface Transport extends Releasable {
    void open(ListingEntry listingEntry) throws RSBException;

    /**
     * Reads what open left of the document to the handler; the stores read it whole in open, so
     * none is left.
     */
    default void read() throws RSBException {
    }

    ArrayList<ListingEntry> readAll(ListingEntry listingEntry) throws RSBException;

    void cancel();

    boolean isAvailable(ListingEntry listingEntry);

    void copy(ListingEntry source, ListingEntry destination) throws RSBException;

    void move(ListingEntry source, ListingEntry destination) throws RSBException;

    void upload(ListingEntry destination, InputStream inputStream) throws RSBException;

    void release();

    /**
     * Closing a transport releases it.
     */
    @Override
    default void close() {
        release();
    }
}

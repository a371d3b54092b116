package NorriTix;

/**
 * The page a result is read in: how many rows a page holds (0 or less for no limit).
 */
public class PagingInfo {
    private final int pageSize;

    public PagingInfo(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }
}

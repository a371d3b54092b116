package NorriTix;

/**
 * A filter with the same answer for every source: with false it leaves none out.
 */
public class BooleanTableFilter implements TableFilter {
    private final boolean excludeAll;

    public BooleanTableFilter(boolean excludeAll) {
        this.excludeAll = excludeAll;
    }

    @Override
    public boolean excludes(TableRef table) {
        return excludeAll;
    }
}

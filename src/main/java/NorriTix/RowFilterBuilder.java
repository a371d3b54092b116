package NorriTix;

import java.util.regex.Pattern;

/**
 * Renames the columns of the rows a CACHE statement writes as the cache database can hold them:
 * with normalization, a name the identifier pattern (where the database gives one) does not
 * match has each character other than a letter, a digit or _ replaced by _; with a maximum
 * length above 0, names are cut to it.
 */
public class RowFilterBuilder implements TransferListener {
    private int maxLength;
    private boolean normalize;
    private Pattern identifierPattern;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setNormalize(boolean normalize) {
        this.normalize = normalize;
    }

    public void setIdentifierPattern(String identifierPattern) {
        this.identifierPattern = Pattern.compile(identifierPattern);
    }

    /**
     * The name as the cache database holds it.
     */
    String filter(String name) {
        if (normalize && (identifierPattern == null || !identifierPattern.matcher(name).matches())) {
            name = name.replaceAll("[^\\p{L}\\p{N}_]", "_");
        }
        return maxLength > 0 && name.length() > maxLength ? name.substring(0, maxLength) : name;
    }

    /**
     * Renames the batch's columns; the values stay as they are.
     */
    @Override
    public void onItem(TransferBatch responses) throws Exception {
        ColumnInfo[] columns = responses.getColumns();
        for (int i = 0; i < columns.length; i++) {
            String name = columns[i].getRemarks();
            String filtered = filter(name);
            if (!filtered.equals(name)) {
                columns[i] = ColumnFilter.derive(i, columns[i].getTableName(), columns[i].getTableName(), filtered, filtered, columns[i]);
            }
        }
    }

    @Override
    public void onDone(TransferBatch responses) throws Exception {
    }
}

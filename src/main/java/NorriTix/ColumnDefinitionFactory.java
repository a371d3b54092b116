package NorriTix;

import rssbus.RSBItem;

/**
 * Makes the column definitions of listed columns.
 */
final class ColumnDefinitionFactory {
    private ColumnDefinitionFactory() {
    }

    public static ColumnDefinition create(RSBItem item, int sessionFlags, int batchSize) throws Exception {
        return new ColumnDefinition(item, sessionFlags, batchSize);
    }
}

package NorriTix;

/**
 * Says which sources of a statement are left out when they are collected.
 */
public interface TableFilter {
    boolean excludes(TableRef table);
}

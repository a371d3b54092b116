package NorriTix;

/**
 * How a function takes part in reading rows.
 */
public interface FunctionBinder {
    /**
     * Whether the function reads its rows page by page itself, so that the rows it gives come
     * with the result and not from the function.
     */
    boolean handlesPaging();
}

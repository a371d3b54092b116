package NorriTix;

/**
 * The environment a query runs in, in which a table function opens the reader of its rows
 * (BaseTableFunction.openReader).
 */
public interface ExecutionEnvironment {
}

package NorriTix;

import rssbus.RSBException;

/**
 * The base of the SQL functions: the name a function is called by, the SQL type of its values
 * (-99: that of its first argument) and how many arguments it takes (a maximum of -1: any number).
 * The engine finds a function by its name (FormatterScanner) and calls evaluate with the values
 * of the call's arguments.
 */
public abstract class BaseFunction {
    private final String name;
    private final int sqlType;
    private final int minArgs;
    private final int maxArgs;

    protected final ValueConverter converter = ValueConverter.INSTANCE;

    protected BaseFunction(String name, int sqlType, int minArgs, int maxArgs) {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    /**
     * The value of the function for the values of its arguments.
     */
    public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;

    /**
     * Whether the function stands for a column of the rows, read by the call's name, rather than
     * computing a value; the SQL functions compute values.
     */
    public boolean isColumnRef() {
        return false;
    }

    /**
     * The SQL types the function takes its arguments as, by position, or null when it takes the
     * values as they come.
     */
    public int[] getArgTypes() {
        return null;
    }

    /**
     * Whether two calls with the same arguments give the same value.
     */
    public boolean isDeterministic() {
        return true;
    }

    /**
     * The column of the function's values worked out from the columns and literals of its
     * arguments, or null when getSqlType() tells the type.
     */
    public ColumnValuePair inferType(ColumnValuePair[] columns) throws Exception {
        return null;
    }

    /**
     * Fails with the function's message when the number of arguments is not one it takes.
     */
    protected void checkArguments(Object[] args) throws RSBException {
        int n = args == null ? 0 : args.length;
        if (n >= minArgs && (maxArgs < 0 || n <= maxArgs)) {
            return;
        }
        String message;
        if (maxArgs == 0) {
            message = ExceptionFactory.NO_PARAMETERS;
        } else if (minArgs == maxArgs && minArgs <= 3) {
            message = new String[] { null, ExceptionFactory.ONE_PARAMETER_REQUIRED, ExceptionFactory.TWO_PARAMETERS_REQUIRED,
                    ExceptionFactory.THREE_PARAMETERS_REQUIRED }[minArgs];
        } else if (n < minArgs && minArgs <= 2) {
            message = minArgs == 1 ? ExceptionFactory.AT_LEAST_ONE_PARAMETER : ExceptionFactory.AT_LEAST_TWO_PARAMETERS;
        } else if (n > maxArgs && maxArgs == 1) {
            message = ExceptionFactory.ONE_PARAMETER_REQUIRED;
        } else if (n > maxArgs && maxArgs == 2) {
            message = ExceptionFactory.TWO_PARAMETERS_SET;
        } else if (n > maxArgs && maxArgs == 3) {
            message = ExceptionFactory.AT_MOST_THREE_PARAMETERS;
        } else {
            message = "The function takes from " + minArgs + " to " + maxArgs + " parameters.";
        }
        throw ExceptionFactory.create("Function", message);
    }

    protected static boolean isNull(Object value) {
        return value == null;
    }

    protected static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }

    /**
     * The value of a function of DOUBLE values.
     */
    protected static Object toResult(double value) {
        return Double.valueOf(value);
    }
}

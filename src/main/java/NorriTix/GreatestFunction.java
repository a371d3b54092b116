package NorriTix;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * GreatestFunction selects the largest argument value from its arguments.
 *
 */
public class GreatestFunction extends BaseFunction
{
    /**
     * The function name
     */
    public static final String NAME = "GREATEST";

    /**
     * Creates a new instance of GreatestFunction
     */
    public GreatestFunction ()
    {
        super (NAME, -99, 1, -1);
    }

    @Override
    public Object evaluate (EvalContext context, Object []args) throws Exception
    {
        checkArguments (args);
        // A single argument is returned as is, even when null.
        if (args.length == 1)
        {
            return args[0];
        }
        // Only arguments after the first are null-checked. Any null among them returns null at
        // once, e.g. (3, null, 5) gives null.
        Object o = args[0];
        ValueMatcher comparator = context.getComparator ();
        for (int oc = 1; oc < args.length; oc++)
        {
            Object x = args[oc];
            if (isNull (x))
                return null;
            if (comparator.matches (x, o, ComparisonOperator.BIGGER))
                o = x;
        }
        return o;
    }

    @Override
    public ColumnValuePair inferType (ColumnValuePair []columns) throws Exception
    {
        // An operand with neither a column nor a literal leaves 0 (Types.NULL), which is not
        // numeric, so the result becomes VARCHAR.
        int []types = new int[columns.length];
        for (int tc = 0; tc < types.length; tc++)
        {
            if (columns[tc].getColumn () != null)
                types[tc] = columns[tc].getColumn ().getDataType ();
            else if (columns[tc].getValue () != null)
                types[tc] = SqlTypes.getTypeCode (columns[tc].getValue ().getType ().name ());
        }
        // Only the type is inferred; the result column has no table and is named after the
        // function.
        int type = commonIntType (types);
        ColumnFilter column = new ColumnFilter (-1, "", "", "", "", getName (), getName (), type, 0, 0, 0, 0,
            false, false, false, true, true, false, false, null, null, null);
        return new ColumnValueBinding (column, null);
    }

    /**
     * return common integer type
     *
     * @param types   the type array
     * @return the common type between types
     */
    private static int commonIntType (int []types)
    {
        // The widest numeric type wins: DECIMAL, then DOUBLE, FLOAT, BIGINT, INTEGER, SMALLINT; e.g.
        // {INTEGER, DOUBLE} gives DOUBLE. Date types must all match, so mixed DATE and TIMESTAMP
        // gives VARCHAR, as does an empty array.
        int ret = Types.VARCHAR;
        if (allNumericTypes (types))
        {
            for (int t: types)
            {
                if (t == Types.DECIMAL)
                    return Types.DECIMAL;
            }
            for (int t: types)
            {
                if (t == Types.DOUBLE)
                    return Types.DOUBLE;
            }
            for (int t: types)
            {
                if (t == Types.FLOAT)
                    return Types.FLOAT;
            }
            for (int t: types)
            {
                if (t == Types.BIGINT)
                    return Types.BIGINT;
            }
            for (int t: types)
            {
                if (t == Types.INTEGER)
                    return Types.INTEGER;
            }
            for (int t: types)
            {
                if (t == Types.SMALLINT)
                    return Types.SMALLINT;
            }
        }
        else if (allEqual (types, Types.TIMESTAMP))
            return Types.TIMESTAMP;
        else if (allEqual (types, Types.DATE))
            return Types.DATE;
        else if (allEqual (types, Types.TIME))
            return Types.TIME;
        else
        {
            for (int t : types)
            {
                if (t == Types.VARCHAR)
                    return Types.VARCHAR;
            }
        }
        return ret;
    }

    /**
     * return the common object types
     *
     * @param args  the object array
     * @return common object type between objects
     */
    private static int commonObjectType (Object []args)
    {
        int ret = Types.VARCHAR;
        if (allNumbers (args))
        {
            for (Object a : args)
            {
                if (a instanceof BigDecimal)
                    return Types.DECIMAL;
            }
            for (Object a : args)
            {
                if (a instanceof Double)
                    return Types.DOUBLE;
            }
            for (Object a : args)
            {
                if (a instanceof Float)
                    return Types.FLOAT;
            }
            for (Object a : args)
            {
                if (a instanceof Long)
                    return Types.BIGINT;
            }
            for (Object a : args)
            {
                if (a instanceof Integer)
                    return Types.INTEGER;
            }
            for (Object a : args)
            {
                if (a instanceof Short)
                    return Types.SMALLINT;
            }
        }
        else if (allSpatialValues (args))
            return Types.TIMESTAMP;
        else
        {
            for (Object a : args)
            {
                if (a instanceof String)
                    return Types.VARCHAR;
            }
        }
        return ret;
    }

    /**
     * check the types are numeric type
     *
     * @param t  the type array
     * @return true if the type is numeric, otherwise, false
     */
    private static boolean allNumericTypes (int []t)
    {
        // An empty array counts as all numeric.
        for (int i : t)
        {
            if (i != Types.BIGINT && i != Types.DECIMAL && i != Types.FLOAT && i != Types.DOUBLE
                && i != Types.INTEGER && i != Types.SMALLINT)
                return false;
        }
        return true;
    }

    /**
     * Check all objects are number type
     * @param o the object array
     * @return Return true if the object array are all number type, otherwise, false
     */
    private static boolean allNumbers (Object []o)
    {
        for (Object a : o)
        {
            if (! (a instanceof Number))
                return false;
        }
        return true;
    }

    /**
     * check the types are all equal to the specified type
     *
     * @param t  the type array
     * @param type  the specified type
     * @return true if every type equals the specified type
     */
    private static boolean allEqual (int []t, int type)
    {
        // An empty array returns true.
        for (int a : t)
        {
            if (a != type)
                return false;
        }
        return true;
    }

    /**
     * check all objects are DateConverter values
     *
     *  @param o  the object array
     *  @return  true if every object is a DateConverter
     */
    private static boolean allSpatialValues (Object []o)
    {
        for (Object a : o)
        {
            if (! (a instanceof DateConverter))
                return false;
        }
        return true;
    }

}

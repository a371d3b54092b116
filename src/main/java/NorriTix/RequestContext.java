package NorriTix;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.regex.Pattern;

import rssbus.RSBException;

/**
 * The context a statement's expressions are evaluated in: the connection, the parameter values,
 * the columns of the rows being read, and for grouped rows the values of their aggregates. SQL
 * functions are found through lookupFunction.
 */
public class RequestContext extends DateContext {
    /**
     * The SQL functions by upper-case name, each the class of a ResourceProvider made with the
     * FunctionCall it evaluates (a public constructor taking it), which evaluates the call's
     * arguments through the context. A name not registered here is looked up among the SQL
     * functions (BaseFunction) by the name each gives itself.
     */
    public static final Hashtable<String, Class> FUNCTIONS = new Hashtable<String, Class>();

    static {
        FUNCTIONS.put(MySqlSystemVariableFunction.FUNCTION_NAME, SqlFunction.Call.class);
    }

    protected final ProviderConnection connection;
    private final ParameterList parameters;
    private final IdentityHashMap<AbstractKeyParameter, Integer> positions;
    private final RequestContext parent;
    private final ExecutionOptions parentRow;
    private ColumnInfo[] columns = new ColumnInfo[0];
    private Hashtable<String, Object> aggregates;
    private final Hashtable<String, Object> values = new Hashtable<String, Object>();
    protected boolean enabled = true;

    /**
     * The context of a statement; its parameters ? take the values in the order they are written.
     */
    public RequestContext(ProviderConnection connection, ParameterList parameters, BaseStatement statement) {
        this.connection = connection;
        this.parameters = parameters == null ? new ParameterList() : parameters;
        this.positions = new IdentityHashMap<AbstractKeyParameter, Integer>();
        this.parent = null;
        this.parentRow = null;
        List<ColumnRef> found = new ArrayList<ColumnRef>();
        collectParameters(statement, found);
        for (ColumnRef p : found) {
            positions.put(p, positions.size());
        }
    }

    /**
     * The context of a subquery, which sees the columns of the row its parent is on.
     */
    private RequestContext(RequestContext parent, ExecutionOptions parentRow) {
        this.connection = parent.connection;
        this.parameters = parent.parameters;
        this.positions = parent.positions;
        this.parent = parent;
        this.parentRow = parentRow;
    }

    public RequestContext child(ExecutionOptions row) {
        return new RequestContext(this, row);
    }

    /**
     * A context of no connection, parameters or columns of its own, whose subclass gives what its
     * expressions see (ProjectedQuery's context of an expression's bound columns).
     */
    protected RequestContext() {
        this.connection = null;
        this.parameters = new ParameterList();
        this.positions = new IdentityHashMap<AbstractKeyParameter, Integer>();
        this.parent = null;
        this.parentRow = null;
    }

    public ProviderConnection getConnection() {
        return connection;
    }

    public ConnectionProperties getSettings() {
        return connection.getProperties();
    }

    public ValueConverter getConverter() {
        return ValueConverter.INSTANCE;
    }

    /**
     * What the values the statement takes in and gives out are converted by: the converter.
     */
    public ValueConverter getInputTypes() {
        return getConverter();
    }

    public ValueConverter getOutputTypes() {
        return getConverter();
    }

    /**
     * Compares values as the statement's conditions do (dates as timestamps): whether the first
     * stands to the second as the operator says.
     */
    public ValueMatcher getValueMatcher() {
        return (a, b, op) -> {
            int c = getConverter().compare(timestamp(a), timestamp(b), false);
            switch (op) {
            case EQUAL:
                return c == 0;
            case NOT_EQUAL:
                return c != 0;
            case BIGGER:
                return c > 0;
            case BIGGER_EQUAL:
                return c >= 0;
            case SMALLER:
                return c < 0;
            case SMALLER_EQUAL:
                return c <= 0;
            default:
                throw new RSBException("Function", "The operator [" + op + "] does not compare values.");
            }
        };
    }

    private static Object timestamp(Object value) {
        return value instanceof DateConverter ? new java.sql.Timestamp(((DateConverter) value).getTime()) : value;
    }

    /**
     * The objects the request's nodes keep under their names while it runs (get, put).
     */
    public Hashtable<String, Object> getProperties() {
        return values;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether a string value is read as a date where a function takes a date there.
     */
    public boolean coercesStringDates() {
        return true;
    }

    public ParameterList getParameters() {
        return parameters;
    }

    /**
     * The number of parameters ? the statement has.
     */
    public int getParameterCount() {
        return positions.size();
    }

    public void setColumns(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    /**
     * An object the request's nodes keep under a name while it runs (a cache session of
     * CachedExecuteFunction); null for none.
     */
    public Object get(String name) {
        return values.get(name);
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public void setAggregates(Hashtable<String, Object> aggregates) {
        this.aggregates = aggregates;
    }

    /**
     * The function of the call: the class registered under its name, made for the call, else the
     * SQL function of that name; null when there is none.
     */
    public static ResourceProvider lookupFunction(FunctionCall call) throws RSBException {
        Class c = FUNCTIONS.get(call.getName().toUpperCase());
        try {
            if (c == null) {
                List<ResourceProvider> args = new ArrayList<ResourceProvider>();
                for (Object a : call.getArguments() == null ? new ArrayList<Object>() : call.getArguments()) {
                    args.add(new AccessorFactory.ExpressionValue((AbstractKeyParameter) a));
                }
                return FormatterScanner.findFunctionNode(call, args);
            }
            return (ResourceProvider) c.getConstructor(FunctionCall.class).newInstance(call);
        } catch (ReflectiveOperationException ex) {
            throw new RSBException("Query", "The function [" + call.getName() + "] cannot be made: " + StringUtils.describe(ex), ex);
        }
    }

    /**
     * The SQL function a call calls (lookupFunction), or null when there is none.
     */
    public BaseFunction resolveFunction(FunctionCall functionCall) throws Exception {
        ResourceProvider node = lookupFunction(functionCall);
        return node == null ? null : node.createRequest(this);
    }

    // ---- columns

    /**
     * The column a reference names, or null.
     */
    public ColumnInfo getColumn(BaseNamedItem item) throws Exception {
        int i = indexOf(item);
        return i < 0 ? null : columns[i];
    }

    public ColumnInfo findColumn(BaseNamedItem item) throws Exception {
        return getColumn(item);
    }

    /**
     * The ordinal of the column a reference names: the column of that name, of the table the
     * reference is qualified by (its alias or its name); -1 when there is none.
     */
    public int indexOf(BaseNamedItem item) throws RSBException {
        String table = item.getParent() == null ? null : item.getParent().getTableName();
        int found = -1;
        for (int i = 0; i < columns.length; i++) {
            ColumnInfo c = columns[i];
            if (c.getRemarks() != null && c.getRemarks().equalsIgnoreCase(item.getName())
                    && (table == null || table.equalsIgnoreCase(c.getTableName()) || table.equalsIgnoreCase(c.getBaseTableName()))) {
                if (found >= 0 && table == null) {
                    throw new RSBException("Query", "The column [" + item.getName() + "] is ambiguous.");
                }
                found = i;
            }
        }
        return found;
    }

    // ---- expressions

    /**
     * The value of the expression on the row.
     */
    public Object evaluate(AbstractKeyParameter e, ExecutionOptions row) throws Exception {
        if (e == null) {
            return null;
        }
        if (e instanceof ColumnRef) {
            ColumnRef ref = (ColumnRef) e;
            return ref.isParameter() ? parameter(ref) : literal(ref.evaluateValue());
        }
        if (e instanceof AliasedExpr && e.getClass() == AliasedExpr.class) {
            AliasedExpr col = (AliasedExpr) e;
            if (col.getParentItem() != null) {
                return evaluate(col.getParentItem(), row);
            }
            return column(col, row);
        }
        if (e instanceof CastExpr) {
            return evaluate(((CastExpr) e).getExpression(), row);
        }
        if (e instanceof NamedExpression) {
            return evaluate(((NamedExpression) e).getValue(), row);
        }
        if (e instanceof StreamKeyParameter) {
            InMemoryResultSet rs = new QueryConnector(connection, connection.getProviderName())
                    .select(((StreamKeyParameter) e).getDelegate(), child(row));
            return rs.next() ? rs.getObject(0) : null;
        }
        if (e instanceof FunctionCall) {
            return call((FunctionCall) e, row);
        }
        if (e instanceof BinaryExpr) {
            BinaryExpr b = (BinaryExpr) e;
            return arithmetic(b.getOperator(), evaluate(b.getLeft(), row), evaluate(b.getRight(), row));
        }
        if (e instanceof UnaryExpr) {
            UnaryExpr u = (UnaryExpr) e;
            Object v = evaluate(u.getOperand(), row);
            if (v == null || u.getOperator().equals("+")) {
                return v;
            }
            if (u.getOperator().equalsIgnoreCase("NOT")) {
                return !getConverter().toBoolean(v);
            }
            if (u.getOperator().equals("~")) {
                return ~getConverter().toDecimal(v).longValue();
            }
            return narrow(getConverter().toDecimal(v).negate(), v);
        }
        if (e instanceof ArrayExpr) {
            List<Object> values = new ArrayList<Object>();
            for (AbstractKeyParameter x : ((ArrayExpr) e).getElements()) {
                values.add(evaluate(x, row));
            }
            return values;
        }
        if (e instanceof Condition) {
            return test(e, row);
        }
        throw new RSBException("Query", "The expression [" + e + "] is not supported.");
    }

    private Object column(BaseNamedItem col, ExecutionOptions row) throws Exception {
        int i = indexOf(col);
        if (i >= 0) {
            return row == null ? null : row.getObject(i);
        }
        if (parent != null && parent.indexOf(col) >= 0) {
            return parent.evaluate(col, parentRow);
        }
        throw new RSBException("Query", "The column [" + col.getQualifiedName() + "] does not exist.");
    }

    private Object parameter(ColumnRef ref) throws RSBException {
        String name = ref.getParameterName();
        Parameter p = null;
        if (name.equals("?")) {
            Integer pos = positions.get(ref);
            p = pos != null && pos < parameters.size() ? parameters.get(pos) : null;
            if (p == null) {
                throw new RSBException("Query", "No value is given for parameter " + (pos == null ? "?" : String.valueOf(pos + 1)) + ".");
            }
        } else {
            p = parameters.find(name);
            if (p == null) {
                throw new RSBException("Query", "No value is given for parameter " + name + ".");
            }
        }
        return p.getObject();
    }

    /**
     * The value of a literal: a number as an Integer, Long or BigDecimal, text as it is.
     */
    static Object literal(AlgorithmParams value) {
        Object v = value.getValue();
        if (v == null || value.getType() == DataType.NULL) {
            return null;
        }
        if (value.getType() == DataType.BOOLEAN) {
            return value.asBoolean(false);
        }
        if (value.getType() == DataType.NUMBER && !(v instanceof Number)) {
            BigDecimal d = new BigDecimal(v.toString());
            return narrow(d, d.scale() > 0 || v.toString().toLowerCase().contains("e") ? (Object) 0.0 : (Object) 0);
        }
        return v;
    }

    /**
     * The number as the kind of the model: whole numbers as Integer or Long, others as Double or
     * BigDecimal as the model is.
     */
    private static Object narrow(BigDecimal d, Object model) {
        if (model instanceof Double || model instanceof Float) {
            return d.doubleValue();
        }
        if (model instanceof BigDecimal) {
            return d;
        }
        if (d.scale() <= 0 || d.stripTrailingZeros().scale() <= 0) {
            long l = d.longValue();
            return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE && !(model instanceof Long) ? (Object) (int) l : (Object) l;
        }
        return d;
    }

    private Object arithmetic(OperatorType op, Object a, Object b) throws RSBException {
        if (a == null || b == null) {
            return null;
        }
        if (op == OperatorType.CONCAT) {
            return getConverter().toText(a, null) + getConverter().toText(b, null);
        }
        ValueConverter c = getConverter();
        if (op == OperatorType.PLUS && (a instanceof String && !isNumeric(a) || b instanceof String && !isNumeric(b))) {
            return c.toText(a, null) + c.toText(b, null);
        }
        BigDecimal x = c.toDecimal(a);
        BigDecimal y = c.toDecimal(b);
        Object model = a instanceof Double || b instanceof Double ? (Object) 0.0 : a instanceof BigDecimal || b instanceof BigDecimal ? BigDecimal.ZERO
                : a instanceof Long || b instanceof Long ? (Object) 0L : (Object) 0;
        switch (op) {
        case PLUS:
            return narrow(x.add(y), model);
        case MINUS:
            return narrow(x.subtract(y), model);
        case MULTIPLY:
            return narrow(x.multiply(y), model);
        case DIVIDE:
            if (y.signum() == 0) {
                throw new RSBException("Query", "Division by zero.");
            }
            if (model instanceof Integer || model instanceof Long) {
                return narrow(new BigDecimal(x.toBigInteger().divide(y.toBigInteger())), model);
            }
            return narrow(x.divide(y, 16, RoundingMode.HALF_UP).stripTrailingZeros(), model);
        case MODULUS:
            return narrow(x.remainder(y), model);
        case BIT_AND:
            return narrow(BigDecimal.valueOf(x.longValue() & y.longValue()), model);
        case BIT_OR:
            return narrow(BigDecimal.valueOf(x.longValue() | y.longValue()), model);
        case BIT_XOR:
            return narrow(BigDecimal.valueOf(x.longValue() ^ y.longValue()), model);
        case SHIFT_LEFT:
            return narrow(BigDecimal.valueOf(x.longValue() << y.intValue()), model);
        default:
            return narrow(BigDecimal.valueOf(x.longValue() >> y.intValue()), model);
        }
    }

    private static boolean isNumeric(Object v) {
        return NumberParser.tryParse(v.toString(), new double[1]);
    }

    private Object call(FunctionCall f, ExecutionOptions row) throws Exception {
        String name = f.getName().toUpperCase();
        if (aggregates != null && DataTypeMapper.isAggregate(name)) {
            String key = keyOf(f);
            if (!aggregates.containsKey(key)) {
                throw new RSBException("Query", "The aggregate [" + key + "] is not part of the query.");
            }
            Object v = aggregates.get(key);
            return v == QueryConnector.NULL ? null : v;
        }
        ColumnDefList args = f.getArguments();
        if (name.equals("CASE")) {
            Object subject = args.get(0) == null ? null : evaluate((AbstractKeyParameter) args.get(0), row);
            int i = 1;
            for (; i + 1 < args.size(); i += 2) {
                AbstractKeyParameter when = (AbstractKeyParameter) args.get(i);
                boolean hit = args.get(0) == null ? Boolean.TRUE.equals(test(when, row))
                        : subject != null && getConverter().compare(subject, evaluate(when, row), false) == 0;
                if (hit) {
                    return evaluate((AbstractKeyParameter) args.get(i + 1), row);
                }
            }
            return i < args.size() ? evaluate((AbstractKeyParameter) args.get(i), row) : null;
        }
        if (name.equals("CAST") && args.size() == 2) {
            String type = String.valueOf(evaluate((AbstractKeyParameter) args.get(1), null));
            return getConverter().convert(evaluate((AbstractKeyParameter) args.get(0), row), SqlTypes.getTypeCode(type.replaceAll("\\(.*", "")), 0, null);
        }
        ResourceProvider function = lookupFunction(f);
        if (function == null) {
            throw new RSBException("Query", "The function [" + f.getName() + "] is not supported.");
        }
        return function.execute(this, row);
    }

    /**
     * The text an aggregate call is known by in its query, such as COUNT(*) or SUM(t.price).
     */
    public static String keyOf(FunctionCall f) throws Exception {
        SqlBuilder b = SqlBuilder.create();
        return b.render(new FunctionCall(f.getName(), null, f.getArguments(), f.isDistinct(), f.getFilter())).toUpperCase();
    }

    // ---- conditions

    /**
     * The truth of a condition on the row: TRUE, FALSE or null for unknown.
     */
    public Boolean test(AbstractKeyParameter c, ExecutionOptions row) throws Exception {
        if (c instanceof CompositeCondition) {
            CompositeCondition cc = (CompositeCondition) c;
            Boolean l = test(cc.getLeft(), row);
            boolean and = cc.getOperator() == LogicalOperator.And;
            if (l != null && l != and) {
                return l;
            }
            Boolean r = test(cc.getRight(), row);
            if (r != null && r != and) {
                return r;
            }
            return l == null || r == null ? null : and;
        }
        if (c instanceof NotCondition) {
            Boolean v = test(((NotCondition) c).getOperand(), row);
            return v == null ? null : !v;
        }
        if (c instanceof ComparisonCondition) {
            return compare((ComparisonCondition) c, row);
        }
        if (c instanceof BetweenCondition) {
            BetweenCondition b = (BetweenCondition) c;
            Object v = evaluate(b.getExpression(), row);
            List<Object> values = values(b.getQuery(), row);
            Boolean in = in(v, values);
            return in == null ? null : in != b.isNegated();
        }
        if (c instanceof SourceHolder) {
            return !values(((SourceHolder) c).getSource(), row).isEmpty();
        }
        Object v = evaluate(c, row);
        return v == null ? null : getConverter().toBoolean(v);
    }

    /**
     * The values of the first column of a subquery.
     */
    private List<Object> values(KeyMaterial query, ExecutionOptions row) throws Exception {
        InMemoryResultSet rs = new QueryConnector(connection, connection.getProviderName()).select(query, child(row));
        List<Object> res = new ArrayList<Object>();
        while (rs.next()) {
            res.add(rs.getObject(0));
        }
        return res;
    }

    private Boolean in(Object v, List<Object> values) throws RSBException {
        if (v == null) {
            return null;
        }
        boolean unknown = false;
        for (Object x : values) {
            if (x == null) {
                unknown = true;
            } else if (getConverter().compare(v, x, false) == 0) {
                return true;
            }
        }
        return unknown ? null : false;
    }

    private Boolean compare(ComparisonCondition c, ExecutionOptions row) throws Exception {
        Object l = evaluate(c.getLeft(), row);
        ComparisonOperator op = c.getState();
        if (op == ComparisonOperator.IS || op == ComparisonOperator.IS_NOT) {
            Object r = evaluate(c.getRight(), row);
            boolean res = r == null ? l == null : l != null && getConverter().toBoolean(l).equals(getConverter().toBoolean(r));
            return res == (op == ComparisonOperator.IS);
        }
        if (op == ComparisonOperator.IN || op == ComparisonOperator.NOT_IN) {
            Object r = evaluate(c.getRight(), row);
            List<Object> values = new ArrayList<Object>();
            if (r instanceof List) {
                values.addAll((List) r);
            } else {
                values.add(r);
            }
            Boolean in = in(l, values);
            return in == null ? null : in == (op == ComparisonOperator.IN);
        }
        Object r = evaluate(c.getRight(), row);
        if (l == null || r == null) {
            return null;
        }
        if (op == ComparisonOperator.LIKE) {
            Object esc = c.getEscape() == null ? null : evaluate(c.getEscape(), row);
            return like(getConverter().toText(l, null), getConverter().toText(r, null), esc == null ? null : esc.toString());
        }
        int cmp = getConverter().compare(l, r, false);
        switch (op) {
        case EQUAL:
            return cmp == 0;
        case NOT_EQUAL:
            return cmp != 0;
        case BIGGER:
            return cmp > 0;
        case BIGGER_EQUAL:
            return cmp >= 0;
        case SMALLER:
            return cmp < 0;
        case SMALLER_EQUAL:
            return cmp <= 0;
        default:
            throw new RSBException("Query", "The operator [" + c.getOperator() + "] is not supported.");
        }
    }

    /**
     * Whether the text matches the LIKE pattern (% any text, _ one character), in any case.
     */
    static boolean like(String text, String pattern, String escape) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (escape != null && escape.length() == 1 && ch == escape.charAt(0) && i + 1 < pattern.length()) {
                re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (ch == '%') {
                re.append(".*");
            } else if (ch == '_') {
                re.append('.');
            } else {
                re.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    /**
     * The SQL type of an expression's values: that of the column it names, of its literal, of its
     * operands, or for a function what the function says; else the type of the sample value
     * given, VARCHAR when there is none.
     */
    public int typeOf(AbstractKeyParameter e, Object sample) throws Exception {
        int type = staticType(e);
        if (type == Types.VARCHAR && sample != null && !(sample instanceof String)) {
            type = sampleType(sample);
        }
        return type;
    }

    private int staticType(AbstractKeyParameter e) throws Exception {
        if (e instanceof AliasedExpr && e.getClass() == AliasedExpr.class) {
            AliasedExpr col = (AliasedExpr) e;
            if (col.getParentItem() != null) {
                return staticType(col.getParentItem());
            }
            ColumnInfo c = findColumn(col);
            return c != null ? c.getDataType() : parent != null && parent.findColumn(col) != null ? parent.staticType(e) : Types.VARCHAR;
        }
        if (e instanceof CastExpr) {
            return staticType(((CastExpr) e).getExpression());
        }
        if (e instanceof NamedExpression) {
            return staticType(((NamedExpression) e).getValue());
        }
        if (e instanceof ColumnRef) {
            ColumnRef ref = (ColumnRef) e;
            if (ref.isParameter()) {
                return Types.VARCHAR;
            }
            return sampleType(literal(ref.evaluateValue()));
        }
        if (e instanceof Condition) {
            return Types.BIT;
        }
        if (e instanceof UnaryExpr) {
            return staticType(((UnaryExpr) e).getOperand());
        }
        if (e instanceof BinaryExpr) {
            BinaryExpr b = (BinaryExpr) e;
            if (b.getOperator() == OperatorType.CONCAT) {
                return Types.VARCHAR;
            }
            return promote(staticType(b.getLeft()), staticType(b.getRight()));
        }
        if (e instanceof FunctionCall) {
            FunctionCall f = (FunctionCall) e;
            String name = f.getName().toUpperCase();
            ColumnDefList args = f.getArguments();
            AbstractKeyParameter arg = args.isEmpty() ? null : (AbstractKeyParameter) args.get(0);
            switch (name) {
            case "COUNT":
                return Types.INTEGER;
            case "COUNT_BIG":
                return Types.BIGINT;
            case "AVG":
                return Types.DOUBLE;
            case "SUM":
                int t = arg == null ? Types.INTEGER : staticType(arg);
                return t == Types.INTEGER || t == Types.BIGINT || t == Types.SMALLINT || t == Types.TINYINT ? Types.BIGINT
                        : t == Types.DECIMAL || t == Types.NUMERIC ? Types.DECIMAL : Types.DOUBLE;
            case "MIN":
            case "MAX":
                return arg == null ? Types.VARCHAR : staticType(arg);
            case "CASE":
                return args.size() > 2 ? staticType((AbstractKeyParameter) args.get(2)) : Types.VARCHAR;
            case "CAST":
                return args.size() == 2 ? SqlTypes.getTypeCode(String.valueOf(evaluate((AbstractKeyParameter) args.get(1), null)).replaceAll("\\(.*", ""))
                        : Types.VARCHAR;
            default:
                ResourceProvider function = DataTypeMapper.isAggregate(name) ? null : lookupFunction(f);
                return function == null ? Types.VARCHAR : function.describe(this).dataType;
            }
        }
        return Types.VARCHAR;
    }

    /**
     * The wider of two number types; DOUBLE over DECIMAL over BIGINT over INTEGER.
     */
    private static int promote(int a, int b) {
        int[] order = { Types.DOUBLE, Types.FLOAT, Types.REAL, Types.DECIMAL, Types.NUMERIC, Types.BIGINT };
        for (int t : order) {
            if (a == t || b == t) {
                return t == Types.FLOAT || t == Types.REAL ? Types.DOUBLE : t == Types.NUMERIC ? Types.DECIMAL : t;
            }
        }
        return a == Types.VARCHAR || b == Types.VARCHAR ? Types.DECIMAL : Types.INTEGER;
    }

    private static int sampleType(Object value) {
        if (value instanceof Integer) {
            return Types.INTEGER;
        }
        if (value instanceof Long) {
            return Types.BIGINT;
        }
        if (value instanceof Double || value instanceof Float) {
            return Types.DOUBLE;
        }
        if (value instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        if (value instanceof Boolean) {
            return Types.BIT;
        }
        if (value instanceof java.sql.Timestamp) {
            return Types.TIMESTAMP;
        }
        if (value instanceof java.sql.Date) {
            return Types.DATE;
        }
        if (value instanceof java.sql.Time) {
            return Types.TIME;
        }
        return Types.VARCHAR;
    }

    // ---- parameters

    /**
     * The parameters ? of a statement in the order they are written.
     */
    static void collectParameters(Object node, List<ColumnRef> out) {
        if (node == null) {
            return;
        }
        if (node instanceof ColumnRef) {
            if (((ColumnRef) node).isParameter() && "?".equals(((ColumnRef) node).getParameterName())) {
                out.add((ColumnRef) node);
            }
        } else if (node instanceof SelectListSource) {
            SelectListSource s = (SelectListSource) node;
            collectParameters(s.getColumns(), out);
            for (TableRef t : s.getTables()) {
                collectParameters(t, out);
            }
            collectParameters(s.getWhere(), out);
            collectParameters(s.getGroupBy(), out);
            collectParameters(s.getHaving(), out);
            for (SelectItem item : s.getOrderBy()) {
                collectParameters(item.getExpression(), out);
            }
            collectParameters(s.getLimit(), out);
            collectParameters(s.getOffset(), out);
        } else if (node instanceof UnionQuery2) {
            UnionQuery2 u = (UnionQuery2) node;
            collectParameters(u.getLeft(), out);
            collectParameters(u.getRight(), out);
            collectParameters(u.getLimit(), out);
            collectParameters(u.getOffset(), out);
        } else if (node instanceof InsertCommand && ((InsertCommand) node).getValues() != null) {
            for (AbstractKeyParameter[] row : ((InsertCommand) node).getValues()) {
                collectParameters(java.util.Arrays.asList(row), out);
            }
        } else if (node instanceof BaseStatement) {
            collectParameters(((BaseStatement) node).getColumns(), out);
            collectParameters(((BaseStatement) node).getCriteria(), out);
        } else if (node instanceof TableRef) {
            TableRef t = (TableRef) node;
            collectParameters(t.getFunction(), out);
            collectParameters(t.getSubquery(), out);
            collectParameters(t.getNested(), out);
            if (t.getJoin() != null) {
                collectParameters(t.getJoin().getTable(), out);
                collectParameters(t.getJoin().getCondition(), out);
            }
        } else if (node instanceof List) {
            for (Object o : (List) node) {
                collectParameters(o, out);
            }
        } else if (node instanceof AliasedExpr) {
            collectParameters(((AliasedExpr) node).getParentItem(), out);
        } else if (node instanceof FunctionCall) {
            collectParameters(((FunctionCall) node).getArguments(), out);
        } else if (node instanceof CastExpr) {
            collectParameters(((CastExpr) node).getExpression(), out);
        } else if (node instanceof NamedExpression) {
            collectParameters(((NamedExpression) node).getValue(), out);
        } else if (node instanceof StreamKeyParameter) {
            collectParameters(((StreamKeyParameter) node).getDelegate(), out);
        } else if (node instanceof BinaryExpr) {
            collectParameters(((BinaryExpr) node).getLeft(), out);
            collectParameters(((BinaryExpr) node).getRight(), out);
        } else if (node instanceof UnaryExpr) {
            collectParameters(((UnaryExpr) node).getOperand(), out);
        } else if (node instanceof ArrayExpr) {
            for (AbstractKeyParameter e : ((ArrayExpr) node).getElements()) {
                collectParameters(e, out);
            }
        } else if (node instanceof CompositeCondition) {
            collectParameters(((CompositeCondition) node).getLeft(), out);
            collectParameters(((CompositeCondition) node).getRight(), out);
        } else if (node instanceof NotCondition) {
            collectParameters(((NotCondition) node).getOperand(), out);
        } else if (node instanceof ComparisonCondition) {
            collectParameters(((ComparisonCondition) node).getLeft(), out);
            collectParameters(((ComparisonCondition) node).getRight(), out);
            collectParameters(((ComparisonCondition) node).getEscape(), out);
        } else if (node instanceof BetweenCondition) {
            collectParameters(((BetweenCondition) node).getExpression(), out);
            collectParameters(((BetweenCondition) node).getQuery(), out);
        } else if (node instanceof SourceHolder) {
            collectParameters(((SourceHolder) node).getSource(), out);
        }
    }
}

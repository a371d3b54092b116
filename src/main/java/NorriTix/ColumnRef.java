package NorriTix;

import rssbus.RSBException;

/**
 * A literal value, or a parameter (? or @name) whose value is bound when the statement runs.
 */
public class ColumnRef extends AbstractKeyParameter {
    private final AlgorithmParams value;
    private final String parameterName;

    public ColumnRef(DataType type, String text) {
        this(new AlgorithmParams(type, text));
    }

    public ColumnRef(AlgorithmParams value) {
        this.value = value;
        this.parameterName = null;
    }

    /**
     * A parameter, named as written: "?" or "@name".
     */
    public ColumnRef(String parameterName) {
        this.value = AlgorithmParams.empty();
        this.parameterName = parameterName;
    }

    /**
     * An argument of a call: a parameter by its name, with the value given for it (name = value),
     * or the value alone where the name is null.
     */
    public ColumnRef(String parameterName, AlgorithmParams value) {
        this.value = value;
        this.parameterName = parameterName;
    }

    public boolean isParameter() {
        return parameterName != null;
    }

    @Override
    public boolean isLiteral() {
        return !isParameter();
    }

    public String getParameterName() {
        return parameterName;
    }

    /**
     * The reference as SQL of the flavour given: a parameter by its name, a value as its literal.
     */
    public String toSql(SqlType sqlType) throws RSBException {
        return isParameter() ? parameterName : AlterParser.formatFor(value, sqlType);
    }

    @Override
    public boolean isConstant() {
        return !isParameter();
    }

    @Override
    public AlgorithmParams evaluateValue() {
        return value;
    }

    @Override
    public AlgorithmParams getType() {
        return value;
    }

    @Override
    public Object clone() {
        return new ColumnRef(parameterName, value);
    }
}

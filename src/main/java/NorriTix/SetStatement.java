package NorriTix;

/**
 * SET with a comma-separated list of settings: [GLOBAL|SESSION|LOCAL] name = value,
 * NAMES charset [COLLATE collation], CHARACTER SET charset, or TRANSACTION followed by its words.
 */
public class SetStatement extends BaseStatement {
    private ColumnDefList<String> names = new ColumnDefList<String>();
    private ColumnDefList<AbstractKeyParameter> values = new ColumnDefList<AbstractKeyParameter>();

    private SetStatement() {
        super(null);
    }

    /**
     * Parses from the SET keyword.
     */
    public SetStatement(AlterParser tks, SqlDialectBase dialect) throws Exception {
        super(dialect);
        tks.expect("SET");
        do {
            String scope = "";
            for (String word : new String[] { "GLOBAL", "SESSION", "LOCAL", "PERSIST" }) {
                if (tks.accept(word)) {
                    scope = word + " ";
                }
            }
            if (tks.accept("NAMES")) {
                names.add("NAMES");
                values.add(new ColumnRef(DataType.STRING, ParameterCheck.readNameOrString(tks)));
                if (tks.accept("COLLATE")) {
                    names.add("COLLATE");
                    values.add(new ColumnRef(DataType.STRING, ParameterCheck.readNameOrString(tks)));
                }
            } else if (tks.peek().matches("CHARACTER") || tks.peek().matches("CHARSET")) {
                if (tks.accept("CHARACTER")) {
                    tks.expect("SET");
                } else {
                    tks.next();
                }
                names.add("CHARACTER SET");
                values.add(new ColumnRef(DataType.STRING, ParameterCheck.readNameOrString(tks)));
            } else if (tks.accept("TRANSACTION")) {
                names.add(scope + "TRANSACTION " + ParameterCheck.readRest(tks));
                values.add(null);
            } else {
                StringBuilder name = new StringBuilder(scope);
                name.append(tks.peek().isVariable() ? tks.next().text : ParameterCheck.readName(tks));
                while (tks.accept(".")) {
                    name.append('.').append(ParameterCheck.readName(tks));
                }
                if (!tks.accept(":=")) {
                    tks.expect("=");
                }
                names.add(name.toString());
                values.add(dialect.parseExpression(tks));
            }
        } while (tks.accept(","));
    }

    @Override
    public void serialize(SqlBuilder out) throws Exception {
        out.append("SET ");
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            AbstractKeyParameter value = values.get(i);
            if (name.equals("COLLATE")) {
                out.append(" COLLATE ").append(value);
                continue;
            }
            out.append(i > 0 ? ", " : "").append(name);
            if (value != null) {
                out.append(name.equals("NAMES") || name.equals("CHARACTER SET") ? " " : " = ").append(value);
            }
        }
    }

    @Override
    public Object clone() {
        SetStatement copy = new SetStatement();
        copy.copyFrom(this);
        copy.names = (ColumnDefList<String>) names.clone();
        copy.values = (ColumnDefList<AbstractKeyParameter>) values.clone();
        copy.values.replaceAll(value -> value == null ? null : (AbstractKeyParameter) value.clone());
        return copy;
    }

    /**
     * The number of settings (a COLLATE after NAMES counts as one).
     */
    public int getCount() {
        return names.size();
    }

    /**
     * The scope of a setting: "@" for a user variable, GLOBAL for GLOBAL and @@GLOBAL., else
     * SESSION.
     */
    public String getScope(int i) {
        String name = names.get(i);
        if (name.startsWith("@") && !name.startsWith("@@")) {
            return "@";
        }
        return name.toUpperCase().startsWith("GLOBAL ") || name.toUpperCase().startsWith("@@GLOBAL.") ? "GLOBAL" : "SESSION";
    }

    /**
     * The name of a setting without its scope.
     */
    public String getName(int i) {
        String name = names.get(i);
        if (name.startsWith("@") && !name.startsWith("@@")) {
            return name.substring(1);
        }
        name = name.replaceFirst("^(?i)(GLOBAL |SESSION |LOCAL |PERSIST )", "");
        name = name.replaceFirst("^(?i)@@((GLOBAL|SESSION|LOCAL)\\.)?", "");
        return name;
    }

    /**
     * The text of a setting's literal value, or null when the value is not a literal.
     */
    public Object getValue(int i) {
        AbstractKeyParameter value = values.get(i);
        if (value instanceof ColumnRef && ((ColumnRef) value).isConstant()) {
            AlgorithmParams v = ((ColumnRef) value).evaluateValue();
            return v == null || v.getValue() == null ? "NULL" : String.valueOf(v.getValue());
        }
        return value == null ? null : value.toString();
    }
}

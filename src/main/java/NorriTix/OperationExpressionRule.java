package NorriTix;

import java.math.BigDecimal;
import java.util.List;

/**
 * Works out the operations on literals before the query runs, wherever they stand: 2 + 3 becomes
 * 5, 1.5 * 2 becomes 3.0, 10 - 4 becomes 6, and 'a' || 'b' becomes 'ab'. Division, modulus, bit
 * operations and operations on NULL, columns or parameters stay.
 */
final class OperationExpressionRule extends NormalizingRule {
    public OperationExpressionRule(SchemaProvider source, List<Exception> errors) {
        super(NormalizationRule.OperationExpression, source, errors);
    }

    @Override
    protected void apply(BaseStatement node) {
        rewrite(node, new SqlQueryRewriter() {
            @Override
            protected AbstractKeyParameter rewriteExpression(AbstractKeyParameter expression) throws Exception {
                AbstractKeyParameter e = super.rewriteExpression(expression);
                return e instanceof BinaryExpr ? fold((BinaryExpr) e) : e;
            }
        });
    }

    private static AbstractKeyParameter fold(BinaryExpr e) {
        if (!isLiteral(e.getLeft()) || !isLiteral(e.getRight())) {
            return e;
        }
        AlgorithmParams l = e.getLeft().evaluateValue();
        AlgorithmParams r = e.getRight().evaluateValue();
        if (l.getType() == DataType.NUMBER && r.getType() == DataType.NUMBER) {
            BigDecimal a = new BigDecimal(l.getString("0"));
            BigDecimal b = new BigDecimal(r.getString("0"));
            switch (e.getOperator()) {
                case PLUS: return new ColumnRef(DataType.NUMBER, a.add(b).toPlainString());
                case MINUS: return new ColumnRef(DataType.NUMBER, a.subtract(b).toPlainString());
                case MULTIPLY: return new ColumnRef(DataType.NUMBER, a.multiply(b).toPlainString());
                default: return e;
            }
        }
        if (l.getType() == DataType.STRING && r.getType() == DataType.STRING && e.getOperator() == OperatorType.CONCAT) {
            return new ColumnRef(DataType.STRING, l.getString("") + r.getString(""));
        }
        return e;
    }

    private static boolean isLiteral(AbstractKeyParameter e) {
        return e instanceof ColumnRef && !((ColumnRef) e).isParameter();
    }
}

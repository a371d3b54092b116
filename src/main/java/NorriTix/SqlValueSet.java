/*
 * Ordered set of SqlValues built on a TreeMap whose keys are the members and whose values are one
 * shared marker object. It is itself a SqlValue with no subject, reports the SET type code and
 * counts as void when empty.
 */
package NorriTix;

import java.util.Comparator;
import java.util.TreeMap;

class SqlValueSet extends TreeMap<SqlValue, Object> implements SqlValue {
    private static Object PRESENT = new Object();
    private int targetType;

    public SqlValueSet(int targetType) {
        super(new SqlValueSet.SqlValueComparator());
        this.targetType = targetType;
    }

    public boolean contains(SqlValue value) {
        // Sets of type 12 look up non-empty values by their text form
        if (this.targetType == 12 && !value.isVoid()) value = new TextValue(ValueConverter.asString(value.getSubject(), null));
        // Membership follows the comparator, so two values match when rank returns 0, not by
        // equals.
        return this.containsKey(value);
    }

    public void add(SqlValue value) {
        if (this.targetType == 12 && !value.isVoid()) value = new TextValue(ValueConverter.asString(value.getSubject(), null));
        // A value already present is left in place rather than replaced.
        if (!this.contains(value)) this.put(value, PRESENT);
    }

    @Override
    public Object getSubject() {
        return null;
    }

    @Override
    public void setLevel(Object value) {
    }

    @Override
    public void setOwner(Object value) {
    }

    @Override
    public boolean isVoid() {
        return this.size() == 0;
    }

    @Override
    public int rank(SqlValue other) {
        return 0;
    }

    @Override
    public int getTypeCode() {
        return DataTypes.SET.type.getCode();
    }

    @Override
    public int getNullType() {
        return -99;
    }

    public static class SqlValueComparator implements Comparator<SqlValue> {
        // Empty values sort first
        @Override
        public int compare(SqlValue left, SqlValue right) {
            // A void value sorts below every non-void one and equal to other void ones, so at most
            // one void member is kept.
            return left.isVoid() ? (right.isVoid() ? 0 : -Integer.MAX_VALUE) : (right.isVoid() ? Integer.MAX_VALUE : left.rank(right));
        }
    }
}

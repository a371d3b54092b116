package NorriTix;

/**
 * The root class for any nodes that are named.
 */
public abstract class BaseNamedItem extends AbstractKeyParameter implements NamedNode {

    /**
     * The name of the item.
     */
    private final String name;

    /**
     * The alias for the name of the item.
     */
    private final String alias;

    /**
     * binding that this item was bound to.
     */
    private BaseNamedItem binding;

    /**
     * Constructor.
     * 
     * @param nm name.
     * @param an alias name.
     */
    protected BaseNamedItem(final String nm, final String an) {

        // Either value may be null; getQualifiedName and isRenamed handle both cases.
        this.name = nm;
        this.alias = an;
    }

    public String getName() {

        return name;
    }

    public String getAlias() {

        return alias;
    }

    /**
     * Always null here, so getParentName returns null and getQualifiedName adds no prefix.
     */
    public TableRef getParent() {

        return null; // No parent
    }

    public String getParentName() {

        // try to find a parent
        final TableRef parent = getParent();

        // pull out the name
        return (parent != null ? parent.getTableName() : null);
    }

    /**
     * The dot is added only after a non-empty parent name. A parent "db.t" with name "c" gives
     * "db.t.c". Without a parent it gives "c". The alias is used only when the name is null, and
     * "" is returned when both are null.
     */
    public String getQualifiedName() {

        // build the name up
        final StringBuffer name = new StringBuffer();

        // try to find a parent
        final TableRef parent = getParent();

        // pull out the name
        if (parent != null) {
            name.append(parent.getFullName());
        }

        // and my name as well
        if (name.length() > 0) {
            name.append(".");
        }

        // with nicer looking handling
        if (getName() != null) {
            name.append(getName());
        } else if (getAlias() != null) {
            name.append(getAlias());
        }

        // my full name
        return name.toString();
    }

    public AbstractKeyParameter getParentItem() {

        return null; // No parent
    }

    /**
     * True when the item, or the expression it stands for, is a call of an aggregate function
     * (COUNT, SUM, ...).
     */
    public boolean isAggregate() {
        final AbstractKeyParameter e = this instanceof FunctionCall ? this : getParentItem();
        return e instanceof FunctionCall && DataTypeMapper.isAggregate(((FunctionCall) e).getName());
    }

    /**
     * The value of the expression the item stands for, with its kind: the value where it is known
     * before the query runs, else its kind alone; a plain column, which stands for no expression,
     * gives the NULL kind.
     */
    public AlgorithmParams getParams() {
        final AbstractKeyParameter e = getParentItem();
        if (e == null) {
            return AlgorithmParams.nullValue();
        }
        return e.evaluate() ? e.evaluateValue() : e.getType();
    }

    /**
     * True when the expression the item stands for is a parameter (? or @name).
     */
    public boolean isParameter() {
        return getParentItem() instanceof ColumnRef && ((ColumnRef) getParentItem()).isParameter();
    }

    /**
     * True when the item has an alias.
     */
    public boolean hasAlias() {
        return alias != null;
    }

    public boolean isSimple() {
        return false;
    }

    public boolean isBindable() {
        return true;
    }

    /**
     * With no parent item this returns an empty list rather than null, which is always the case
     * for the base getParentItem.
     */
    public AlgorithmParams getAccessList() throws Exception {

        // my parent
        final AbstractKeyParameter parent = getParentItem();

        // their list
        return parent != null ? parent.evaluateValue() : AlgorithmParams.empty();
    }

    /**
     * The table or schema that this element belongs to.
     * 
     * @return The parent node to me.
     */
    public AbstractKeyParameter getOwner() {
        return null; // no parent
    }

    /**
     * Is this item renamed.
     * 
     * @return boolean value indicating whether or not this element has been
     *         renamed ala "select cost * 5 as xyon ..." will return true
     */
    public boolean isRenamed() {
        // True only when both are set and differ, compared case-sensitively: name "cost" with
        // alias "xyon" is true, and a null alias is false.
        boolean t = false;
        // get local name
        if (this.getName() != null && this.getAlias() != null) {
            if (!this.getName().equals(this.getAlias())) {
                t = true;
            }
        }
        return t;
    }

    /**
     * Accessor.
     * 
     * @return binding used.
     */
    public BaseNamedItem getBinding() {

        // pull out
        return binding;
    }

    /**
     * Mutator.
     * 
     * @param binding to use.
     */
    public void setBinding(final BaseNamedItem binding) {

        // push in
        this.binding = binding;
    }

    @Override
    public void accept(QueryNodeVisitor visitor) throws Exception {

        // show me
        visitor.visit(this);
    }

    /**
     * Only the binding is copied, because name and alias are final and set by the constructor. A
     * from that is not a BaseNamedItem throws ClassCastException.
     */
    @Override
    protected void copyFrom(final AbstractKeyParameter from) {

        // cast
        final BaseNamedItem fromName = (BaseNamedItem) from;

        // we have one too
        this.binding = fromName.binding;
    }

    public abstract boolean matches(String targetName);
}

package NorriTix;

/**
 * A parenthesized list of values, as on the right of IN.
 */
public class ArrayExpr extends AbstractKeyParameter {
    private final AbstractKeyParameter[] elements;

    public ArrayExpr(AbstractKeyParameter[] elements) {
        this.elements = elements;
    }

    public AbstractKeyParameter[] getElements() {
        return elements;
    }

    @Override
    public boolean isConstant() {
        for (AbstractKeyParameter e : elements) {
            if (!e.isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object clone() {
        AbstractKeyParameter[] copy = new AbstractKeyParameter[elements.length];
        for (int i = 0; i < elements.length; i++) {
            copy[i] = (AbstractKeyParameter) elements[i].clone();
        }
        return new ArrayExpr(copy);
    }
}

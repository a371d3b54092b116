package NorriTix;

/**
 * Replaces parts of an expression: ExpressionTransformer asks accepts for each part, with the part
 * that holds it or null at the top, and puts what resolve gives in place of an accepted part.
 */
public interface ExpressionRewriter {
    boolean accepts(AbstractKeyParameter node, AbstractKeyParameter parent);

    AbstractKeyParameter resolve(AbstractKeyParameter node, AbstractKeyParameter parent);
}

package NorriTix;

/**
 * Gives the node that works out an expression's value in a statement's context: whether it is
 * known before the query runs (isReady), the SQL function a call names (createRequest), its value
 * (execute) and its type (describe).
 */
public class ResourceResolver {
    public ResourceProvider resolve(AbstractKeyParameter expression) {
        return new AccessorFactory.ExpressionValue(expression);
    }
}

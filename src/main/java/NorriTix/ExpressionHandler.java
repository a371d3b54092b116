package NorriTix;

/**
 * Base class for expression transformers.
 */
abstract class ExpressionHandler {
	protected final NormalizationRule context;
	protected final SchemaProvider source;

	protected ExpressionHandler(NormalizationRule context, SchemaProvider source) {
		this.context = context;
		this.source = source;
	}

	/**
	 * Processes an expression node.
	 * @param node The node to process.
	 */
	public void process(BaseStatement node) {
		if (!accepts(node)) {
			return;
		}

		apply(node);
	}

	/**
	 * Accepts or refuses the processing of a specific node. Subclasses
	 * implement this method to filter nodes.
	 * @param node The node being validated.
	 * @return True if and only if the node should be processed by this
	 * handler.
	 */
	protected abstract boolean accepts(BaseStatement node);

	/**
	 * Processes an expression node.
	 * @param node The node to process.
	 */
	protected abstract void apply(BaseStatement node);

	/**
	 * Validates a node. A node is valid if it is an expression, it has
	 * child items and its type is non-null.
	 * @param node The node being validated.
	 * @return See description.
	 */
	protected static boolean isValidNode(BaseStatement node) {
		if (!(node instanceof KeyMaterial)) {
			return false;
		}
		
		boolean isValid = true;
		
		// Does this expression have child items?
		if (node.getColumns().size() == 0) {
			isValid = false;
		}
		
		// Does this expression have a type?
		if (node.getType() == null) {
			isValid = false;
		}
		
		return isValid;
	}
	
	/**
	 * Returns the context of this handler.
	 */
	public NormalizationRule getContext() {
		return context;
	}
}

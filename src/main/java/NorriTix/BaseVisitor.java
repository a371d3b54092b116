/*
 * Runs a statement visit so that any exception is added to the shared error list instead of being
 * thrown. The same statement then always goes on to the parent visitor, so visitors form a chain.
 */
package NorriTix;

import java.util.List;

public abstract class BaseVisitor implements StatementVisitor {
	protected final BaseVisitor parent;

	protected final List<Exception> errors;

	protected BaseVisitor(BaseVisitor parent, List<Exception> errors) {
		this.parent = parent;
		this.errors = errors;
	}

	@Override
	public abstract void visit(BaseStatement stmt, SchemaProvider context) throws Exception;

	public void visitSafely(BaseStatement stmt, SchemaProvider context) {
		try {
			visit(stmt, context);
		} catch (Exception ex) {
			if (errors != null) {
				errors.add(ex);
			}
		} finally {
			if (parent != null) {
				parent.visitSafely(stmt, context);
			}
		}
	}
}

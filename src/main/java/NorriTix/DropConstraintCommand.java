package NorriTix;

/**
 * Request options of an alter table command that drops a constraint.
 */
public class DropConstraintCommand extends AbstractRequestOptions {
	private final TableRef constraint;

	/**
	 * Creates a new DropConstraintCommand object.
	 */
	public DropConstraintCommand(TableRef constraint) {
		super(TableAlterType.DROP_CONSTRAINT);
		this.constraint = constraint;
	}

	public TableRef getConstraint() {
		return this.constraint;
	}
}

package NorriTix;

/**
 * Adding a constant shifts the ordinal() of every constant after it.
 */
public enum JoinType {
	LEFT,
	RIGHT,
	FULL,
	INNER,
	CROSS,
	NATURAL,
	COMMA,
	LEFT_SEMI, /*join type value for SparkSQL */
	LEFT_ANTI, /*join type value for SparkSQL */
	NONE
}

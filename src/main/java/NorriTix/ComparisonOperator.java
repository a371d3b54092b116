/*
 * Comparison operators a condition can carry, plus NONE and CUSTOM.
 */
package NorriTix;

public enum ComparisonOperator {
	NONE,
	EQUAL,
	BIGGER_EQUAL,
	BIGGER,
	SMALLER_EQUAL,
	SMALLER,
	NOT_EQUAL,
	IS_NOT,
	IS,
	FALSE,
	LIKE,
	IN,
	NOT_IN,
	CONTAINS,
	CUSTOM
}

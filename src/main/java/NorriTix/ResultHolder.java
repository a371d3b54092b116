package NorriTix;

/**
 * Optional result. hasValue says whether getValue has a value to give.
 */
interface ResultHolder {
	// Whether a value is present
	boolean hasValue();

	Object getValue();
}

package NorriTix;

/**
 * An entry of a ScopeStack scope, found by its name.
 */
interface ScopeEntry {
	String getName();
}

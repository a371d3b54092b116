/*
 * Holds a public, mutable default level of 4; applyDefaults leaves its config argument unchanged.
 */
package NorriTix;

class ConfigDefaults {
	public static int DEFAULT_LEVEL = 4;
	
	public static void applyDefaults(BaseComponent config) {
	}

}

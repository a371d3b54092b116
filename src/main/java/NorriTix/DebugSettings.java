package NorriTix;

/**
 * Debugging switches: with enabled set, the normaliser prints each statement it rewrites.
 */
public final class DebugSettings {
    public static boolean enabled = false;

    private DebugSettings() {
    }
}

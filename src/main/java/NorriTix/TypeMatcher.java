package NorriTix;

/**
 * Whether two kinds of source (TableRef.getType's codes) are the same; ANY matches every kind.
 */
public final class TypeMatcher {
    public static final int ANY = -1;

    private TypeMatcher() {
    }

    public static boolean matches(int type, int other) {
        return type == other || type == ANY || other == ANY;
    }
}

package NorriTix;

/**
 * Base of cookies: they can be cloned.
 */
public abstract class CookieBase implements Cloneable {
}

package NorriTix;

/**
 * Base of the placeholders (Placeholder); it declares nothing of its own.
 */
class BasePlaceholder {
}

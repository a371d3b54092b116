/*
 * Empty subclass that takes all its behaviour from BasePlaceholder.
 */
package NorriTix;

class Placeholder extends BasePlaceholder {
}

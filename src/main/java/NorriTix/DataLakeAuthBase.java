/*
 * Empty subclass; all behavior comes from AttributeGreaterFormatter.
 */
package NorriTix;

public class DataLakeAuthBase extends AttributeGreaterFormatter {
}

/*
 * Adds nothing of its own; all behaviour comes from LessThanFormatter.
 */
package NorriTix;

public class DefaultConnector extends LessThanFormatter
{
}

/*
 * Declares no members of its own; all behavior comes from ModuloFormatter.
 */
package NorriTix;

public class DefaultOperationBase
  extends ModuloFormatter
{
}

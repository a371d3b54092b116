/*
 * Adds no members of its own, so all of its behavior is inherited from ComponentBase.
 */
package NorriTix;

public class ExtendedBase extends ComponentBase
{
}

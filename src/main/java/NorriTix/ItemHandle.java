/*
 * Gives ResultListener2 a type of its own, adding no members.
 */
package NorriTix;

public interface ItemHandle extends ResultListener2
{
}

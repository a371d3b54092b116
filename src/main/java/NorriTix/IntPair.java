/*
 * Mutable holder for two package-visible int values.
 */
package NorriTix;

class IntPair
{
  int first;
  int second;
}

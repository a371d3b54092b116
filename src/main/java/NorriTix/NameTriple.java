/*
 * Holds three package-visible strings with no logic or checks.
 */
package NorriTix;

class NameTriple {
  String first;
  String second;
  String third;
}

/*
 * Holds a name, a string value and a ChangeKind type as public fields.
 */
package NorriTix;

class ParsedEntry {
  public String name;
  public String value;
  public ChangeKind type;
}

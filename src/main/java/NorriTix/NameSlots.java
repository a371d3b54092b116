/*
 * Holds three public name strings; the static initializer presets DEFAULT to a, b and c.
 */
package NorriTix;

public class NameSlots {

  public static NameSlots DEFAULT = new NameSlots();
  
  static
  {
    DEFAULT.primary = "a";
    DEFAULT.secondary = "b";
    DEFAULT.tertiary = "c";
  }
  
  public String primary;
  public String secondary;
  public String tertiary;
}

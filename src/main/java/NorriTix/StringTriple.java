/*
 * A mutable holder of three public strings, all null until assigned.
 */
package NorriTix;

public class StringTriple
{

  public String first;
  public String second;
  public String third;

}

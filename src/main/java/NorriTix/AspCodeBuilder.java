package NorriTix;

/**
 * Code builder for ASP.NET pages.
 */
public class AspCodeBuilder extends CodeBuilder {
  @Override
  public String getBuilderName() {
    return "ASP.NET Code Builder";
  }
}

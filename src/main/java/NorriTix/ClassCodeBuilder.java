package NorriTix;

/**
 * Writes a script as a Java class: keyword objects are its fields and nested scripts its methods.
 */
public class ClassCodeBuilder extends CodeBuilder {
  @Override
  public String getBuilderName() {
    return "Class Code Builder";
  }

  @Override
  protected boolean declaresFields() {
    return true;
  }
}

package NorriTix;

/**
 * Options made from a set of option values (Options); DEFAULT_OPTIONS holds the defaults.
 */
class OptionsBase {
  protected static final Options DEFAULT_OPTIONS = new Options();
  protected final Options options;

  protected OptionsBase(Options options) {
    this.options = options;
  }
}

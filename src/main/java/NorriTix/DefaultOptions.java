/*
 * Options object built by passing the inherited DEFAULT_OPTIONS value to the base constructor.
 */
package NorriTix;

class DefaultOptions extends OptionsBase {
  public DefaultOptions() {
    super(DEFAULT_OPTIONS);
  }
}

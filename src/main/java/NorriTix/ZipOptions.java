package NorriTix;

/**
 * The base of the operations that make archives: BaseOperation's input declarations and helpers.
 */
public class ZipOptions extends BaseOperation {
}

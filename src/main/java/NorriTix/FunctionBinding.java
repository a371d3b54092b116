package NorriTix;

/**
 * A function call bound to the FunctionProvider that evaluates it for the statement, which the
 * provider hands out (lookup) and takes back (release).
 */
public class FunctionBinding {
}

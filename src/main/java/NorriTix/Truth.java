package NorriTix;

/**
 * The value a privilege expression gives for a context.
 */
enum Truth {
  YES,
  NO
}

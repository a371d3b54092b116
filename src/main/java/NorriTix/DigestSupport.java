/*
 * Adds no members of its own beyond what AbstractSupport defines.
 */
package NorriTix;

class DigestSupport
  extends AbstractSupport {}

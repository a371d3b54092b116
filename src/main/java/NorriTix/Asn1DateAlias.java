/*
 * Declares an empty subclass of HttpMessage that adds no members.
 */
package NorriTix;

public class Asn1DateAlias extends HttpMessage { }

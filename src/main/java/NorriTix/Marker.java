/*
 * Empty marker interface; its members declare no methods or state.
 */
package NorriTix;

public abstract interface Marker {}

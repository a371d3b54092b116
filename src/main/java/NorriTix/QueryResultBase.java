/*
 * Package-private subclass of QueryResultCore that adds nothing of its own.
 */
package NorriTix;

class QueryResultBase extends QueryResultCore { }

/*
 * Empty abstract base between AbstractStatement and the cache statement classes.
 */
package NorriTix;

public abstract class BaseCacheStatement
  extends AbstractStatement
{
}

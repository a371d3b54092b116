package NorriTix;

/**
 * An abstract type that adds no members to BaseRestOperation.
 */
public abstract class RestBase extends BaseRestOperation
{
}

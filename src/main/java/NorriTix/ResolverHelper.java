package NorriTix;

/**
 * The helper the daemon's resolvers share (DatabaseResolver); the fragment calls no member of it.
 */
public class ResolverHelper {
}

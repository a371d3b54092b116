package NorriTix;

/**
 * The node a PathResolver resolves a name and count to.
 */
interface ResolvedNode {
}

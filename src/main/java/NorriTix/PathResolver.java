/*
 * Resolves path steps: by name to a resolver, with count to a node.
 */
package NorriTix;

import rssbus.RSBException;

interface PathResolver
{
    public PathResolver child(String name) throws RSBException;
    public ResolvedNode child(String name, int count) throws RSBException;
}

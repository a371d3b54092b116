/*
 * Declares one callback that processes a matched node collection against a table reference.
 */
package NorriTix;

public interface FileProcessor
{
	public void process(NodeCollection matchRoot, TableRef table) throws Exception;
}

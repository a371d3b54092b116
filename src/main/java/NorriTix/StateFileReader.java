package NorriTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/*
** StateFileReader - Creates a DomTree object from the state file.
*/
class StateFileReader
{
	// This is the size of an integer to read the length of the strings and arrays being used.
	static final int HEADER_LENGTH = 4;
	
	// This is the buffer used to read the integer.
	private byte[] buffer;
	
	// These are the objects used to resolve names.
	private Vector nameRegistry;
	
	/*
	** StateFileReader() - Constructor.
	*/	
	public StateFileReader()
	{
		// Clear all instance values.
		buffer = new byte[StateFileReader.HEADER_LENGTH];
		// The registry is created only here and never cleared, so bindings from earlier loadFile
		// calls on the same reader remain.
		nameRegistry = new Vector();
	}
	
	/*
	** loadFile(domTree, szPath)
	** Loads the file into the passed in DomTree object.
	*/
	public void loadFile(DomTree domTree, String szPath)
	throws ArchiveException
	{
		InputStream inputStream = null;
		// Any failure, including a bad signature, reaches the caller as an ArchiveException. The
		// stream is always closed, and errors while closing are ignored.
		try {
			// Get the input stream.
			inputStream = new FileInputStream( new File( szPath ) );
			// Make sure this is a valid stream before processing it.
			checkSignature(inputStream);
			// Read from the stream and fill the DomTree object.
			domTree.reset();
			// The tree is reset before loading, and the loading flag is not turned off here.
			domTree.setLoading(true);
			domTree.root = readNode(inputStream, domTree, (DomNode)null);
		}
		catch(Exception e) {
			throw new ArchiveException(e);
		}
		finally {
			try { if (inputStream != null) inputStream.close(); } catch (IOException ex) {};
		}
	}
	
	/*
	** checkSignature(inputStream)
	** Reads the identifier for this file and signals an error if it is not a match.
	*/
	private void checkSignature(InputStream inputStream)
	throws IOException
	{
		// Make sure this file is something we can read.
		byte[] baSignature = new byte[2];
		// The file must begin with the two bytes 0x07 0x02, and a short read counts as a mismatch.
		boolean fSignatureFound = inputStream.read(baSignature, 0, baSignature.length) == baSignature.length;
		if(fSignatureFound) {
			fSignatureFound = baSignature[0] == (byte)0x07 && baSignature[1] == (byte)0x02;
		}
		if(!fSignatureFound) {
			throw new ArchiveException(204, "Invalid signature found in file");
		}
	}
	
	/*
	** readNode(inputStream, domTree, parentNode)
	** Reads the node from the stream and gets all the information connected with this node.
	*/
	private DomNode readNode(InputStream inputStream, DomTree domTree, DomNode parentNode)
	throws IOException
	{
		// Read the name of this node.
		ElementName elementName = resolveName(domTree, readString(inputStream), readString(inputStream));
		// Layout of a node: name, namespace, text, attribute list, child count, then each child
		// written the same way, depth first. Recursion is as deep as the tree.
		String szData = readString(inputStream);
		
		// Read the list of attributes.
		Vector vAttributes = readList(inputStream, domTree);
		
		// Create the node.
		DomNode node = new DomNode(
				parentNode,			// The parent of this node.
				elementName,		// The name of the node.
				vAttributes,		// A list of the attributes for this node.
				nameRegistry,		// This is the current list of names used in this tree.
				0,
				0,
				domTree,
				-1
			);

        // Add the data to this node.
        node.text.append(szData);
        
		// This is the number of child nodes below this one.
		int nCount = readInt(inputStream);
		
		// Read each node from the input stream and add it to the tree.
		for(int nI = 0; nI < nCount; ++nI) {
			// Read this node and all of its children and add it to the tree.
			node.addChild(readNode(inputStream, domTree, node));
		}
		return node;
	}
	
	/*
	** readList(inputStream, domTree)
	** Reads a count followed by that many attribute entries.
	*/
	private Vector readList(InputStream inputStream, DomTree domTree)
	throws IOException
	{
		// The count is bounded by the bytes still available, which limits the allocation before
		// any entry is read.
		int nCount = checkLength(inputStream, readInt(inputStream));
		Vector vList = new Vector(nCount);
		for(int nI = 0; nI < nCount; ++nI) {
			vList.add(readEntry(inputStream, domTree));
		}
		return vList;
	}
	
	/*
	** readEntry(inputStream, domTree)
	*/
	private DomAttribute readEntry(InputStream inputStream, DomTree domTree)
	throws IOException
	{
		ElementName elementName = resolveName(domTree, readString(inputStream), readString(inputStream));
		String szData = readString(inputStream);
		return new DomAttribute(elementName.qualifiedName, elementName.localName, elementName.namespaceUri, szData);
	}
	
	/*
	** readString(inputStream)
	** Reads a 4 byte length value followed by the bytes of the string.
	*/
	private String readString(InputStream inputStream)
	throws IOException
	{
		// The 4 byte integer is a length of this string.
		int wLength = checkLength(inputStream, readInt(inputStream));
		// A zero length returns "" without reading from the stream.
		if(wLength == 0) {
			return "";
		}
		byte[] baData = new byte[wLength];
		// Decodes only the bytes actually read, so a short read yields a shorter string.
		return StringUtils.bytesToString(baData, 0, inputStream.read(baData, 0, wLength));
	}
	
	/*
	** resolveName(domTree, szName, szNamespace)
	** Connects the name attached to this element with the name registry and returns an element name object.
	*/
	private ElementName resolveName(DomTree domTree, String szName, String szNamespace)
	throws IOException
	{
		String szPrefix = "";
		String szLocalPart = szName;
		int nPosition = szName.indexOf(':');
		// A prefix exists only when a colon appears after the first character. "x:item" gives
		// prefix "x" and local part "item", while ":a" keeps the whole name as its local part.
		if(nPosition > 0) {
			// There is a prefix - save its value.
			szPrefix = szName.substring(0, nPosition);
			// The local part of the string follows the prefix.
			szLocalPart = szName.substring(nPosition+1);
		}
		registerName(szPrefix, szNamespace);
		return domTree.createName(szName, szPrefix, szLocalPart, szNamespace);
	}
	
	/*
	** registerName(szPrefix, szNamespace)
	** This adds this pairing to the current name registry.
	*/
	private void registerName(String szPrefix, String szNamespace)
	{
		for(int nI = 0; nI < nameRegistry.size(); ++nI) {
			NamespaceBinding nsb = (NamespaceBinding)nameRegistry.get(nI);
			// A pair is recorded only once; the same prefix with a different namespace is added as
			// a separate binding.
			if(szPrefix.equals(nsb.getPrefix()) && szNamespace.equals(nsb.getNamespaceUri())) {
				// This is a duplicate.
				return;
			}
		}
		nameRegistry.add(new NamespaceBinding(szNamespace, szPrefix));
	}
	
	/*
	** checkLength(inputStream, nLength)
	** Makes sure a length read from the stream is not negative and does not exceed the remaining data.
	*/
	private int checkLength(InputStream inputStream, int nLength)
	throws IOException
	{
		// Negative lengths and lengths beyond inputStream.available() are rejected before any
		// allocation.
		if(nLength < 0 || nLength > inputStream.available()) {
			throw new IOException("Invalid length found in file");
		}
		return nLength;
	}
	
	/*
	** readInt(inputStream)
	** Reads a single integer from the inputStream.
	*/
	private int readInt(InputStream inputStream)
	throws IOException
	{
		// Read the 4 bytes from the stream.
		inputStream.read(buffer, 0, StateFileReader.HEADER_LENGTH);
		// Get the integer.
		return (int) ByteUtils.getLong(buffer, 0, StateFileReader.HEADER_LENGTH);
	}
}

package NorriTix;

import java.util.Vector;

import rssbus.RSBException;

/**
 * Builds a tree of nodes from XPath statements. The method toString()
 * gives back the tree as a JSON string.
 */

public class XPathBuilder {
	/**
	 * Top-level nodes, rendered one after another by toString.
	 */
	private Vector nodes;
	/**
	 * Walk cursor for one path. Null means the next level is looked up among the top-level nodes.
	 */
	private XPathNode currentNode;
	protected boolean escapeValues = false;
	protected boolean rowMode = false;
	protected boolean compact = true;

	public XPathBuilder() {
		nodes = new Vector();
	}
	/*
     * This is the constructor for a list of names and values for cases
     * where there is a flat list of value pairs
     *
     * @param names The list of names for the name value pairs
     * @param values The list of values for the name value pairs
     */
	public XPathBuilder(Vector names, Vector values)
	{
		nodes = new Vector();
		// Mismatched lists leave the builder empty rather than pairing names and values partially.
		if(names.size() != values.size())
		{
			return;
		}
		for(int i = 0; i < names.size(); i++)
		{
			// A failing pair is dropped so the remaining pairs are still added. Null names or
			// values become "".
			try
			{
				addXPath(StringUtils.defaultIfEmpty((String)names.get(i), ""),
						StringUtils.defaultIfEmpty((String)values.get(i), ""));
			}
			catch(Exception E)
			{
			}
		}
	}

	/*
	 * Whether to automatically escape values in JSON output.
	 *
	 * @param escapeValues boolean value
	 */
	public void setEscapeValues(boolean escapeValues)
	{
		this.escapeValues = escapeValues;
	}

	public void setRowMode(boolean rowMode)
	{
		this.rowMode = rowMode;
	}

	public void setCompact(boolean compact)
	{
		this.compact = compact;
	}

	/**
	 * Adds a given xpath to the current JSON structure. This method
	 * assumes that the last element in the xpath is not an object but
	 * rather a primitive string value.
	 *
	 * @param path The xpath for this JSON node as in "/Rows[1]/Columns[1]/Value"
     * @throws RSBException
	 */
	public void addXPath(String path) throws RSBException
	{
		addXPath(path, "", XPathNode.TYPE_STRING);
	}

	public void addXPath(String path, String value) throws RSBException
	{
		addXPath(path, value, XPathNode.TYPE_STRING);
	}

    public void addXPath(String path, String value, int valueType) throws RSBException {
    	addXPath(path, value, valueType, true);
    }

	/**
	 * Walks the path levels, finding or creating a node per level, and the last level receives the
	 * value. The wrap flag only matters for a new array child in non-row mode: when false, a
	 * non-empty value is stored on the node itself instead of in an unnamed child.
	 */
	public void addXPath(String path, String value, int valueType, boolean wrap) throws RSBException
	{
        try {
            String[] levels = StringUtils.split(path, false, "/");
            String pathLevel = null;
            String javaString = value;
            // Only non-empty values change here. Strings are escaped when enabled and object
            // values are trimmed.
            if (!StringUtils.isNullOrEmpty(javaString)) {
                if (valueType == XPathNode.TYPE_STRING) {
                    javaString = escapeIfEnabled(value);
                } else if (valueType == XPathNode.TYPE_OBJECT) {
                    javaString = javaString.trim();
                }
            }
            for (int i = 0; i < levels.length; i++) {
                pathLevel = levels[i];
                // Empty levels, such as the one before a leading '/', are skipped.
                if (pathLevel.equals("")) {
                    continue;
                }
                boolean terminalField = (i == (levels.length - 1));
                String nodeName = stripPredicate(pathLevel);
                int predicate = 0;
                // A '[' at position 0 is not read as a predicate, and a level without one counts
                // as index 0.
                if(pathLevel.indexOf('[') > 0 ) {
                	predicate = parsePredicateIndex(pathLevel);
                }
                // Get the top level object
                if (currentNode == null)
                {
                    for (Object exists : nodes) {
                        if (((XPathNode) exists).getName().equals(nodeName)) {
                            currentNode = (XPathNode) exists;
                            break;
                        }
                    }
                    if (currentNode == null)
                    {
                        currentNode = new XPathNode(nodeName, "");
						//
						// Does this node have a value?
						//
						if(terminalField)
						{
							if(valueType == XPathNode.TYPE_ARRAY && javaString != null )
							{
								// Array values are stored as an unnamed child
								XPathNode tempNode = new XPathNode("", javaString);
								currentNode.addChild(tempNode);
							}
							else
							{
								currentNode.setValue(javaString);
							}
                            currentNode.setType(valueType);
						}
						else if(rowMode && valueType <= XPathNode.TYPE_STRING)
						{
                            //
                            // The next level decides whether this node is an
                            // array of rows or an object.
                            //
                            if(stripPredicate(levels[i+1]).equals("Row"))
                            {
                                // levels[i+1] exists because this level is not terminal. A
                                // following Row level marks this node as an array.
                                currentNode.setType(XPathNode.TYPE_ARRAY);
                            }
                            else
                            {
                                //
                                // Must have subnodes so set type to Object
                                //
                                currentNode.setType(XPathNode.TYPE_OBJECT);
                            }
                        }
						// This node is in a path, hold off on setting
						// a value.
						nodes.add(currentNode);

                    }
                    else
                    {
						// For an existing top-level node, an array value with a predicate is
						// appended as a new element, wrapped in its own Row when the array already
						// holds Rows.
						if(valueType == XPathNode.TYPE_ARRAY && predicate > 0)
						{
							XPathNode tempNode = new XPathNode("", javaString);
							if(currentNode.getChildren().size() > 0)
							{

								XPathNode firstChild = currentNode.getChild(0);
								if(firstChild.getName().equals("Row"))
	  	                    {
	                                XPathNode v = new XPathNode("Row", "", XPathNode.TYPE_ARRAY);
		                            v.addChild(tempNode);
		                            currentNode.addChild(v);
								}
								else
								{
		                            currentNode.addChild(tempNode);
								}

							}
							else
							{
								currentNode.addChild(tempNode);
							}
						}
                        else if(terminalField && valueType > XPathNode.TYPE_STRING)
						{
                            currentNode.setType(valueType);
						}
                    }
                }
                else
				{
                    // Look for a child with the same name
                    boolean found = false;
                    // currentIndex counts same-named children from 0, and the search stops once
                    // the count equals the predicate. Both [0] and no predicate pick the first
                    // match.
                    int currentIndex = -1;
					int nodeIndex = -1;
                    for (int j = 0; (currentIndex < predicate) && j < currentNode.getChildren().size(); j++) {
						//
						// Determine the node index we are checking
						//
                        if (currentNode.getChild(j).getName().equals(nodeName)) {
							found = true;

							if(terminalField && ((valueType ==  XPathNode.TYPE_ARRAY &&
								!nodeName.equals("Row")) ||
								(rowMode && currentNode.getChild(j).getType() == XPathNode.TYPE_ARRAY)))
							{
								// For terminal array values the count becomes the matched node's
								// last element index, so the predicate selects within the array
								// rather than among siblings.
								currentIndex = currentNode.getChild(j).getChildren().size()-1;
							}
							else
							{
								currentIndex++;
							}
							nodeIndex = j;
                        }
                    }

					// Three outcomes follow: no match creates the child, an exact index match
					// reuses it, and any other index extends an array or throws.
					if(rowMode)
					{
						// This is row mode
						// must parse out an object reference
						if(!found)
	                    {
	                    	// Create if not found
							XPathNode child;
							if(terminalField)
							{
								child = new XPathNode(nodeName, javaString, valueType);
							}
							else
							{
								child = new XPathNode(nodeName, "", valueType);
							}
							if(currentNode.getName().equals("Row"))
							{
								// If the last object is a row then
								// replace with a JSON object
								currentNode.setType(XPathNode.TYPE_OBJECT);
							}
							currentNode.addChild(child);
	    	                currentNode = child;
	                    }
						else if(currentIndex == predicate)
						{
							if(terminalField)
							{
								currentNode = (currentNode.getChild(nodeIndex));
								currentNode.setValue(javaString);
							}
							else
							{
								currentNode = (currentNode.getChild(nodeIndex));
							}
						}
						else
						{
							if(nodeIndex >= 0 && nodeIndex < currentNode.getChildren().size())
							{
								XPathNode tempNode = currentNode.getChild(nodeIndex);
								if(terminalField)
								{
									// A primitive becomes an array whose first unnamed element
									// holds the previous value and type.
									if(tempNode.getChildren().size() == 0 && tempNode.getType() != XPathNode.TYPE_ARRAY)
									{

			                        /**
		                             *
		                             * This is a terminal node with a value but no children
		                             * Add a child with the primitive value
		                             */
										XPathNode tmp = new XPathNode("", tempNode.getValue(), tempNode.getType());
										tempNode.setValue("");
										tempNode.setType(XPathNode.TYPE_ARRAY);
										tempNode.addChild(tmp);
									}
									// A node whose first element is a Row receives no bare value
									// here.
									if(tempNode.getChildren().size() == 0 || !tempNode.getChild(0).getName().equals("Row"))
									{
										XPathNode child = new XPathNode("", javaString, valueType);
										tempNode.addChild(child);
			                        }
								}
								else
								{
									//
									// Intermediary node exists already?
									//
									if(nodeName.equals("Row"))
									{
										// This is a row so we do not have to worry
										// about it being a Row array
										XPathNode child = new XPathNode(nodeName, "", valueType < XPathNode.TYPE_OBJECT ? XPathNode.TYPE_OBJECT : valueType);
										if(terminalField)
										{
											child.addChild(new XPathNode("", javaString, valueType));
										}
										currentNode.addChild(child);
										currentNode = child;
									}
									else if(tempNode.getChildren().size() == 0 || !tempNode.getChild(0).getName().equals("Row"))
									{
										// The existing children move into a first Row, and a fresh
										// empty Row becomes the cursor, so the node turns into an
										// array of Rows.
										XPathNode tmp = new XPathNode("Row", XPathNode.TYPE_OBJECT, new Vector(tempNode.getChildren()));
										tempNode.clearChildren();
										tempNode.setType(XPathNode.TYPE_ARRAY);
										tempNode.addChild(tmp);
										tmp = new XPathNode("Row", "", XPathNode.TYPE_OBJECT);
										tempNode.addChild(tmp);
										currentNode = tmp;
									}
									else if(predicate == tempNode.getChildren().size())
									{
										// A predicate equal to the Row count opens a new Row. Any
										// other predicate resumes the last Row.
										XPathNode tmp = new XPathNode("Row", "", XPathNode.TYPE_ARRAY);
										tempNode.addChild(tmp);
										currentNode = tmp;
									}
									else
									{
										currentNode = tempNode.getChild(tempNode.getChildren().size()-1);
									}
								}
							}
							else
							{
								// Reached when no same-named child exists to extend.
								throw new RSBException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
							}
						}
					}
					else
					{
						//
						// Non-row mode
						//
	                    if(!found)
	                    {
	                    	// Create if not found
							XPathNode child;
							// Adding an array value under a new name makes the parent an object.
							if(terminalField && valueType == XPathNode.TYPE_ARRAY && javaString != null)
							{
								currentNode.setType(XPathNode.TYPE_OBJECT);
								if(wrap || StringUtils.isNullOrEmpty(javaString))
								{
									child = new XPathNode(nodeName, "", valueType);
									XPathNode tempNode = new XPathNode("", javaString);
									child.addChild(tempNode);
								}
								else
								{
									child = new XPathNode(nodeName, javaString, valueType);
								}
							}
							else if(nodeName.equals("Row"))
							{
								//
								// If this is a Row and we aren't a row then we must convert
								// the current node to a row array
								//
								for(int i1=0; i1 < currentNode.getChildren().size(); i1++)
								{
									// Each non-Row sibling becomes a Row array holding a copy of
									// its former name, value and type, so the parent then holds
									// only Rows.
									if(!currentNode.getChild(i1).getName().equals("Row"))
									{
										XPathNode tmp1 = currentNode.getChild(i1);
				                        XPathNode tmpNode = new XPathNode(tmp1.getName(), tmp1.getValue(), tmp1.getType());
										tmp1.setName("Row");
										tmp1.setValue("");
										tmp1.setType(XPathNode.TYPE_ARRAY);
										tmp1.addChild(tmpNode);
				                    }
								}
								// An object parent becomes an array of Rows. Type constants are
								// compared by order, so a new Row gets at least TYPE_OBJECT.
								if(currentNode.getType() == XPathNode.TYPE_OBJECT)
							   	{
									currentNode.setType(XPathNode.TYPE_ARRAY);
								}
								child = new XPathNode(nodeName, terminalField ? javaString : "",
									valueType < XPathNode.TYPE_OBJECT ? XPathNode.TYPE_OBJECT : valueType);
							}
							else
							{
								//
								// An intermediate node is created as an object
								//
								if(!terminalField)
								{
									// A Row that gains a named non-terminal child is turned into
									// an object.
									if(currentNode.getName().equals("Row"))
							   		{
										currentNode.setType(XPathNode.TYPE_OBJECT);
									}
									child = new XPathNode(nodeName, "", XPathNode.TYPE_OBJECT);
								}
								else
								{
									if(valueType == XPathNode.TYPE_ARRAY)
					   				{
										currentNode.setType(XPathNode.TYPE_OBJECT);
									}
									child = new XPathNode(nodeName, javaString, valueType);
								}
							}
                            currentNode.addChild(child);
    	                    currentNode = child;
	                    }
						else if(currentIndex == predicate)
						{
							if(terminalField)
							{
								currentNode = (currentNode.getChild(nodeIndex));
								currentNode.setValue(javaString);
							}
							else
							{
								currentNode = (currentNode.getChild(nodeIndex));
							}
						}
						else if(currentIndex == predicate-1)
						{
							//
							// If this is an index that exists already then
							// add it to the array
							//
							XPathNode tempNode = (currentNode.getChild(nodeIndex));
							// The predicate is one past the last existing index: a new sibling is
							// appended, or a new element when the node holds an array.
							if(nodeName.equals("Row"))
							{
								XPathNode child = new XPathNode("Row", "",
									valueType < XPathNode.TYPE_OBJECT ? XPathNode.TYPE_OBJECT : valueType);
								if(terminalField)
								{
									child.addChild(new XPathNode("", javaString, valueType));
								}
								currentNode.addChild(child);
		    	                currentNode = child;
							}
							else
							{
								if(terminalField && valueType == XPathNode.TYPE_ARRAY)
								{
									XPathNode tmp = currentNode.getChild(nodeIndex);
									XPathNode child;
									if(tmp.getChildren().size() > 0 && tmp.getChild(0).getName().equals("Row"))
									{
										child = new XPathNode("Row", "", XPathNode.TYPE_ARRAY);
										child.addChild(new XPathNode("", javaString));
									}
									else
									{
										child = new XPathNode("", javaString);
									}
									currentNode.getChild(nodeIndex).addChild(child);
								}
								else if(terminalField && tempNode.getChildren().size() == 0 && tempNode.getType() != XPathNode.TYPE_ARRAY)
								{
									//
									// This node has a primitive and an attribute
									// elevate the primitive to a Value node
									//
									XPathNode tmp = new XPathNode("", tempNode.getValue(), tempNode.getType());
									// The earlier primitive becomes element 0 and the new value
									// becomes element 1.
									tempNode.setValue("");
									tempNode.setType(XPathNode.TYPE_ARRAY);
									tempNode.addChild(tmp);
									tempNode.addChild(new XPathNode("", javaString, valueType));
								}
								else
								{
									XPathNode tmp = new XPathNode(nodeName, javaString, valueType);
		                            currentNode.addChild(tmp);
		    	                    currentNode = tmp;
								}
							}
						}
						else
						{
							// An index beyond the next free one is only accepted on the terminal
							// level. There it retypes the last matched node without changing its
							// value.
							if(!terminalField)
							{
								throw new RSBException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
							}
							else
							{
								currentNode = (currentNode.getChild(nodeIndex));
                                currentNode.setType(valueType);
							}
						}
					}
				}
            }
            // Reset so the next path starts at the top level again.
            currentNode = null;
        }
        catch(RSBException E)
        {
            // An RSBException from the walk is rethrown as a ConnectorException carrying its
            // details.
            throw new ConnectorException("Error adding XPath: " + E.getDetails());
        }
        finally
        {
            currentNode = null;
        }

    }

    /*
     * Function to figure out predicates
     * Returns 0 if no predicate
     *
     * @param path The full xpath
     * @return an int the predicate value
     */
	private int parsePredicateIndex(String path) throws RSBException
    {
		// Uses the first '[' and the first ']', and the text between them must parse as an
		// integer.
		int lp = path.indexOf('[');
		int rp = path.indexOf(']');
    	String predicate = "0";
    	if(lp >= 0 && rp >= 0)
    	{
    		predicate = path.substring(lp+1, rp);
		}
    	try
		{
    		return Integer.parseInt(predicate);
		}
  		catch(Exception E)
  		{
  			// Any non-integer predicate, such as a filter expression, is rejected.
  			throw new RSBException("JsonWriter Error", "Illegal XPath, predicate only supports indicies. XPath=" + path);
  		}
    }

    /**
     * Returns the value escaped if escapeValues is true.
     *
     * @param value the value of the node
     * @return The escaped value
     */
    private String escapeIfEnabled(String value) {
        // Null passes through unescaped.
        if (value == null) return value;
	    if (escapeValues)
	    {
	        return StringUtils.escape(value);
		}
	    return value;
    }

    /**
     * Removes the predicate like [1] from the xpath
     *
     * @param path The full xpath
     * @return the base name of the xpath with the predicate removed
     */
    private String stripPredicate(String path)
    {
		int pos = path.indexOf('[');
		if(pos >= 0)
		{
			return path.substring(0, pos);
		}
		else
		{
				return path;
		}
    }

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < nodes.size(); i++)
		{
			XPathNode child = (XPathNode)nodes.get(i);
			child.appendTo("", buf, compact);
		}
		// A tree that renders only as an empty array or an empty object yields "".
		if(buf.toString().equals("[]") || buf.toString().equals("{}"))
		{
			return "";
		}
		return buf.toString();
	}

	/**
	 * Demonstrates a single path with an empty string value.
	 */
	public static void main(String[] arg)
	{
		try
		{
			XPathBuilder xpath = new XPathBuilder();
			xpath.addXPath("/prim", "", XPathNode.TYPE_STRING);
			System.out.println(xpath.toString());
		}
		catch(RSBException E)
		{
			System.out.println(E.getDetails());
		}

	}

}

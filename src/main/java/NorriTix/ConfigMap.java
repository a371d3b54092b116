/*
 * Holds one named map between field names and configuration or column names as parallel key and
 * value lists, one pair of lists for each direction, plus namespace lists. Lookups scan the keys
 * in insertion order and write the value at the first match into a caller's StringBuilderWrapper,
 * returning whether anything matched. The add*To methods copy keys or values into another list.
 */
package NorriTix;

class ConfigMap
{
	/**
	 * forwardKeys[i] maps to forwardValues[i] and reverseKeys[i] maps to reverseValues[i]; each
	 * add method appends to both lists of a pair, so their lengths stay equal.
	 */
	private NamespaceList forwardKeys = new NamespaceList();
	private NamespaceList forwardValues = new NamespaceList();
	private NamespaceList reverseKeys = new NamespaceList();
	private NamespaceList reverseValues = new NamespaceList();
	private StringBuilderWrapper name = new StringBuilderWrapper();
	private boolean enabled;
	private int index;
	private NamespaceList elementNamespaces = new NamespaceList();
	private NamespaceList attributeNamespaces = new NamespaceList();
	
	public ConfigMap()
	{	
		reset();
	}
	
	public void reset()
	{
		forwardKeys.clear();
		forwardValues.clear();
		reverseKeys.clear();
		reverseValues.clear();
		name.clear();
		enabled = false;
		// reset leaves the index at -1 until setIndex runs, and it does not touch the namespace
		// lists.
		index = -1;
	}
	
	public String getName()
	{
		return name.getValue();
	}
	
	public void setName( String newValue )
	{
		name.setValue(newValue);
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled( boolean newValue )
	{
		enabled = newValue;
	}
	
	public void addForward( String fieldName, String configName )
	{
		forwardKeys.add(fieldName);
		forwardValues.add(configName);
	}
	
	public void addReverse( String columnName, String fieldName )
	{
		reverseKeys.add(columnName);
		reverseValues.add(fieldName);
	}
	
	public boolean lookupForward( String fieldName, StringBuilderWrapper retVal )
	{
		return lookup( forwardKeys, forwardValues, fieldName, retVal );
	}
	
	/**
	 * Duplicate keys are allowed, but only the first match is ever returned; on a miss retVal is
	 * left unchanged.
	 */
	public static boolean lookup( NamespaceList keys, NamespaceList values, String originalCaseName, StringBuilderWrapper retVal )
	{
		StringBuilderWrapper nextItem = new StringBuilderWrapper();
		nextItem.setValue(originalCaseName);
		
		for ( int i = 0; i < keys.size(); i++ )
		{
			if (nextItem.equals(keys.get(i)))
			{
				retVal.setValue(values.get(i));
				return true;
			}
		}
		
		return false;
	}
	
	public boolean lookupReverse( String colName, StringBuilderWrapper retField )
	{
		StringBuilderWrapper nextItem = new StringBuilderWrapper();
		nextItem.setValue(colName);
		
		for (int i = 0; i < reverseKeys.size(); i++)
		{
			if (nextItem.equals(reverseKeys.get(i)))
			{
				retField.setValue(reverseValues.get(i));
				return true;
			}
		}
		return false;
	}

	//Lookup that ignores any prefix in either the lookup field or the map values.
	public boolean lookupReverseByPrefix( String colName, StringBuilderWrapper retField )
	{
		StringBuilderWrapper nextItem = new StringBuilderWrapper();
		StringBuilderWrapper withoutPrefix = new StringBuilderWrapper();
		nextItem.setValue(colName);
		// Example: "ns:Name" becomes "Name", and a stored key "x:Name" also becomes "Name", so the
		// two match. Only the text up to the first colon is dropped.
		int i = nextItem.indexOf(":");
		if (i >= 0) 
			nextItem.removeLeading(i + 1);

		for (i = 0; i < reverseKeys.size(); i++)
		{
			withoutPrefix.setValue(reverseKeys.get(i));
			int j = withoutPrefix.indexOf(":");
			if (j >= 0)
				withoutPrefix.removeLeading(j + 1);
			
			if (nextItem.equals(withoutPrefix.getValue()))
			{
				retField.setValue(reverseValues.get(i));
				return true;
			}
		}

		return false;
	}

	public int getIndex()
	{
		return index;
	}
	
	public void setIndex( int index )
	{
		this.index = index;
	}
	
	public void addKeysTo( NamespaceList oList )
	{
		addKeysTo(oList, false);
	}

	public void addMissingValuesTo( NamespaceList oList )
	{
		// Values already in oList are skipped, so repeated calls add each name once.
		for (int i = 0; i < forwardValues.size(); i++)
		{
			//only add column names not already known
			if (oList.indexOf(forwardValues.get(i)) == -1)
				oList.add(forwardValues.get(i));
		}
	}

	public void addKeysTo( NamespaceList oList, boolean ignoreDupes )
	{
		// With ignoreDupes false, every key is appended even if oList already holds it; only true
		// skips keys that are already present.
		for ( int i = 0; i < forwardKeys.size(); i++ )
		{
			//only add column names not already known
			if (!ignoreDupes || oList.indexOf(forwardKeys.get(i)) == -1)
				oList.add(forwardKeys.get(i));
		}	
	}
	
	public void addReverseKeysTo( NamespaceList oList )
	{
		for ( int i = 0; i < reverseKeys.size(); i++ )
		{
			// Unlike the forward variants, no duplicate check is made here.
			oList.add(reverseKeys.get(i));
		}	
	}	
	
	/**
	 * The namespaces of elements, each "prefix=uri".
	 */
	public void setElementNamespaces( NamespaceList namespaces )
	{
		elementNamespaces = namespaces;
	}

	/**
	 * The namespaces of attributes, each "prefix=uri".
	 */
	public void setAttributeNamespaces( NamespaceList namespaces )
	{
		attributeNamespaces = namespaces;
	}

	/**
	 * Finds the namespace of the prefix among the element namespaces, then the attribute ones
	 * (each "prefix=uri"); its URI goes to uri.
	 */
	public static boolean findNamespace( NamespaceList elementNs, NamespaceList attrNs, String prefix, StringBuilderWrapper uri )
	{
		// Element namespaces are searched before attribute ones, so a prefix declared in both
		// resolves to its element URI; a null list is skipped.
		for (NamespaceList list : new NamespaceList[] { elementNs, attrNs })
		{
			for (int i = 0; list != null && i < list.size(); i++)
			{
				// Example: prefix "a" matches "a=u1" and puts "u1" into uri. The appended "="
				// keeps "a" from matching "ab=u2".
				if (list.get(i).startsWith(prefix + "="))
				{
					uri.setValue(list.get(i).substring(prefix.length() + 1));
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		StringBuilderWrapper str = new StringBuilderWrapper();
		str.setValue(name.toString());
		str.append(": ");
		str.append(forwardKeys.toString());
		return str.toString();
	}

}

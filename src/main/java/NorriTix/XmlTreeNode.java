/*
 * Tree node holding a name, a value, a list of values, attributes and children, plus a stack of
 * open scopes. While a scope is open, addValue and addAttribute also pass their input to the
 * innermost scope, and the node keeps it only when exactly one value has been appended to that
 * scope with appendToScope. beginScope and endScope must pair up, each saving and restoring that
 * append count.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBException;

public class XmlTreeNode
{
	/** Node name */
	private String		name = "";
	/** Node value */
	private String		value = "";
	/** Node value array */
	private ArrayList<String>	values = new ArrayList<String>();
	/** Node attribute names */
	private ArrayList<String>	attrNames = null;
	/** Node attribute values */
	private ArrayList<String>	attrValues = null;
	/** Stack of scope states. */
	private Vector<ScopeState>	scopes = null;
	/** Current scope top */
	private int			scopeIndex = -1;
	/** Parent node */
	private XmlTreeNode		parent = null;
	/** Child node list */
	private Vector<XmlTreeNode>	children = null;
	/** Hashtable for checking whether the node is existed in children vector. */
	private Hashtable<String, Integer> childIndex = null;
	/** Number of values appended to the current scope. */
	int			scopeDepth = 0;
	/** Saved value counts of the enclosing scopes. */
	private Vector<Integer>	savedDepths = new Vector<Integer>();

	public XmlTreeNode(String name, String value)
	{
		this(name, value, null);
	}

	public XmlTreeNode(String name, String value, String content)
	{
		this.name = name;
		this.value = value;
		if(content != null)
		{
			this.values.add(content);
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public int valueCount()
	{
		return values.size();
	}

	public ArrayList<String> getValues()
	{
		return values;
	}

	/**
	 * Inside a scope, a depth other than 1 also empties the node's own list, so the node mirrors
	 * scoped values only while a single value has been appended.
	 */
	public void addValue(String value) throws RSBException
	{
		if (scopeIndex >= 0)
		{
			scopes.get(scopeIndex).addValue(value);

			if (scopeDepth == 1)
				values.add(value);
			else
				clearValues();
		}
		else
		{
			values.add(value);
		}
	}

	public void clearValues()
	{
		values.clear();
	}

	/**
	 * When scoped, it returns the outermost scope's text, index 0 of the stack, not the innermost;
	 * unscoped, it needs at least one value, since get(0) on an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public String firstValue()
	{
		String fv = null;
		if (scopeIndex >= 0)
		{
			fv = scopes.get(0).toString();
		}
		else
		{
			fv = values.get(0);
		}
		return fv;
	}

	/**
	 * True once addAttribute has run, even if a scoped call left the lists empty, until
	 * clearAttributes resets them to null.
	 */
	public boolean hasAttributes()
	{
		return attrNames != null;
	}

	public ArrayList<String> getAttrNames()
	{
		return attrNames;
	}

	public ArrayList<String> getAttrValues()
	{
		return attrValues;
	}

	public void addAttribute(String name, String content) throws RSBException
	{
		if(attrNames == null)
		{
			attrNames = new ArrayList<String>();
		}

		if(attrValues == null)
		{
			attrValues = new ArrayList<String>();
		}

		if(scopeIndex >= 0)
		{
			scopes.get(scopeIndex).addAttribute(name, content);
			if (scopeDepth == 1)
			{
				attrNames.add(name);
				attrValues.add(content);
			}
		}
		else
		{
			attrNames.add(name);
			attrValues.add(content);
		}
	}

	public void clearAttributes()
	{
		if(attrNames != null)
		{
			attrNames.clear();
		}

		if(attrValues != null)
		{
			attrValues.clear();
		}

		attrNames = null;
		attrValues = null;
	}

	public XmlTreeNode getParent()
	{
		return parent;
	}

	public void setParent(XmlTreeNode parent)
	{
		this.parent = parent;
	}

	public boolean hasChildren()
	{
		return children != null;
	}

	public Vector<XmlTreeNode> getChildren()
	{
		return children;
	}

	/**
	 * childIndex records only names, so hasChild answers by name; adding a second child with the
	 * same name keeps both children under one key.
	 */
	public void addChild(XmlTreeNode child)
	{
		if(children == null)
		{
			children = new Vector<XmlTreeNode>();
			childIndex = new Hashtable<String, Integer>();
		}

		children.add(child);
		childIndex.put(child.getName(), 0);
	}

	public boolean hasChild(String name)
	{
		if (childIndex == null) return false;
		return childIndex.containsKey(name);
	}

	public boolean isScoped()
	{
		return scopeIndex >= 0;
	}

	/**
	 * Saves the current append count and starts the new scope at zero; endScope restores the saved
	 * count.
	 */
	public void beginScope(String name, boolean isList)
	{
		if (scopes == null)
			scopes = new Vector<ScopeState>();

		scopes.add(new ScopeState(name, isList));

		++scopeIndex;
		savedDepths.add(scopeDepth);
		scopeDepth = 0;
	}

	/**
	 * Calls end on the innermost scope before popping it and restoring the enclosing scope's
	 * count.
	 */
	public void endScope() throws RSBException
	{
		if (scopes == null) return;

		scopes.get(scopeIndex).end();
		scopes.remove(scopeIndex);
		--scopeIndex;
		scopeDepth = savedDepths.remove(savedDepths.size() - 1);
	}

	/**
	 * Requires an open scope; each call raises scopeDepth, which decides whether addValue and
	 * addAttribute also store their input on the node.
	 */
	public void appendToScope(String value) throws RSBException
	{
		scopes.get(scopeIndex).append(value);
		scopeDepth++;
	}

	public void finishScope() throws RSBException
	{
		scopes.get(scopeIndex).finish();
	}

	/**
	 * Clears the name, value, values, scopes and parent, and resets every child recursively before
	 * dropping the child list.
	 */
	public void reset() throws RSBException
	{
		name = "";
		value = "";
		values.clear();
		if(scopes != null)
			scopes.clear();
		scopes = null;
		scopeIndex = -1;
		scopeDepth = 0;
		savedDepths.clear();
		parent = null;
		if (children != null)
		{
			childIndex.clear();
			childIndex = null;
			for (XmlTreeNode child : children) child.reset();
			children = null;
		}
	}
}

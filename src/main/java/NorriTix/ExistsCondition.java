/*
 * Builds a condition from a script element carrying one of the exist-style tag names. It reads the
 * element's attr, action and item attributes and fixes the operator to notnull.
 */
package NorriTix;

import java.util.Enumeration;

class ExistsCondition extends BaseCondition
{
	static final TagSet NAMES = new TagSet("exist","rsb:exist","api:exist","arc:exist","exists","notnull");

	private String tagName = null;

	public ExistsCondition(ScriptNode element) throws ScriptException
	{
		this.element = element;

		tagName = NAMES.tagOf(element);
		valueExpr = null;

		// Attribute names are matched case-insensitively; any name other than attr, action or item
		// rejects the element with ScriptException.
		for (Enumeration children = this.element.attributes.elements(); children.hasMoreElements();)
		{
			ScriptAttribute child = (ScriptAttribute)children.nextElement();
			String name = child.getName();
			String value = child.getValue();

			if (name.equalsIgnoreCase("attr"))
			{
				attrExpr = new ScriptExpression(value, this.element);
			}
			else if (name.equalsIgnoreCase("action"))
			{
				action = value;
			}
			else if (name.equalsIgnoreCase("item"))
			{
				itemExpr = new ScriptExpression(value, this.element);
			}
			else
			{
				throw new ScriptException(tagName, "Unknown attribute " + name + ".",
						this.element);
			}
		}

		operator = "notnull";

		// Either attr or item is enough to pass this check, even though the message names only
		// attr.
		if (attrExpr == null && itemExpr == null)
		{
			throw new ScriptException(tagName, "Attribute 'attr' must be " +
					"specified for " + tagName + ".", this.element);
		}
	}

	@Override
	public String getTagName()
	{
		return tagName;
	}
}

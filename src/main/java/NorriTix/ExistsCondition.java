package NorriTix;

import java.util.Enumeration;

/**
 * Presence test that accepts any tag name in NAMES and always uses the notnull operator.
 */
class ExistsCondition extends BaseCondition
{
	static final NameTable NAMES = new NameTable("exist","rsb:exist","api:exist","arc:exist","exists","notnull");

	private String tagName = null;

	public ExistsCondition(XmlElement element) throws ConditionException
	{
		this.element = element;

		tagName = NAMES.resolve(element);
		valueExpr = null;

		// Only attr, action and item are accepted (any case); any other attribute throws. A
		// repeated attribute overwrites the earlier one.
		for (Enumeration children = this.element.children.elements(); children.hasMoreElements();)
		{
			XmlNode child = (XmlNode)children.nextElement();
			String name = child.getName();
			String value = child.getValue();

			if (name.equalsIgnoreCase("attr"))
			{
				attrExpr = new AttrExpression(value, this.element);
			}
			else if (name.equalsIgnoreCase("action"))
			{
				action = value;
			}
			else if (name.equalsIgnoreCase("item"))
			{
				itemExpr = new AttrExpression(value, this.element);
			}
			else
			{
				throw new ConditionException(tagName, "Unknown attribute " + name + ".",
						this.element);
			}
		}

		operator = "notnull";

		// Either attr or item satisfies this check.
		if (attrExpr == null && itemExpr == null)
		{
			throw new ConditionException(tagName, "Attribute 'attr' must be " +
					"specified for " + tagName + ".", this.element);
		}
	}

	@Override
	public String getTagName()
	{
		return tagName;
	}
}

/*
 * Describes one registered component by its class name, package, display name, definition name and
 * numeric type code, and turns that code into a readable type name.
 */
package NorriTix;

class ComponentDescriptor
{
	public final static int TYPE_OPERATION = 1;
	public final static int TYPE_ATTRIBUTE = 2;
	public final static int TYPE_ITEM = 3;
	public final static int TYPE_FEED = 4;

	private String className;
	private String displayName;
	private String name;
	private String packageName;
	private int type;

	/**
	 * The package and display names are derived once here from the class's fully qualified name,
	 * and the display name also depends on the type code.
	 */
	public ComponentDescriptor(Class cls,String definition,int type)
	{
		this.className	= cls.getName(); 
		this.packageName = ClassNameUtils.getPackageName(this.className);
		this.displayName= ComponentNames.getDisplayName(className, type);
		this.type		= type;
		// The definition string passed in becomes the component's name, separate from its class
		// and display names.
		this.name		= definition;
	}
	
	public String getClassName()
	{
		return className;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}

	public String getName()
	{
		return name;
	}
	
	public int getType()
	{
		return type;
	}
	
	public String getTypeName()
	{
		// Codes 1 to 4 match the TYPE_ constants above; any other code, such as 0, falls back to
		// "Operation".
		switch(type)
		{
			case 1:
				return "Operation";
			case 2:
				return "Attribute";
			case 3:
				return "Item";
			case 4:
				return "Feed";
			default:
				return "Operation";
		}
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	@Override
	public String toString()
	{
		return getDisplayName();
	}
	
}

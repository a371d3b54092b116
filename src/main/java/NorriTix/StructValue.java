/*
 * Struct-typed DataValue; clone makes a bare instance and copies this one's state into it.
 */
package NorriTix;

class StructValue extends DataValue
{
	protected StructValue(Object value)
	{
		super(value,DataValue.ValueType.Struct);
	}
	
	private StructValue()
	{
	}
	
	@Override
	public DataValue clone()
	{
		StructValue clone = new StructValue();
		clone.copyFrom(this);
		return clone;
	}
}

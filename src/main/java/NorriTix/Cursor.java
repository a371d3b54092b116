/*
 * Holds a text value in a StringHolder together with start and end positions. reset sets start to
 * -1 and end to 0, and empties the text.
 */
package NorriTix;

public class Cursor implements Cloneable
{
	private StringHolder buffer = new StringHolder();
	private int start;
	private int end;

	public Cursor() 
	{
		reset();
	}
	
	public Cursor(String value, int end)
	{
		reset();
		setText(value);
		setEnd(end);
	}
	
	public void reset()
	{
		this.start = -1;
		this.end = 0;
		buffer.clear();
	}

	public void copyTo(StringHolder destination)
	{
		destination.clear();
		destination.assign(buffer.getValue(), buffer.getState());
	}
	
	public String getText()
	{
		return buffer.getValue();
	}
	
	public void setText(String value)
	{
		buffer.setValue(value);
	}
	
	public int getStart()
	{
		return start;
	}
	
	public void setStart(int startIndex)
	{
		start = startIndex;
	}
	
	public int getEnd()
	{
		return end;
	}
	
	public void setEnd(int endIndex)
	{
		end = endIndex;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
        // Object.clone copies fields by reference, so a clone shares the same StringHolder as the
        // original.
        return super.clone();
    }
}

/*
 * List of Entry items; get casts the stored element at index i.
 */
package NorriTix;

class EntryList extends BaseList
{
	public Entry get(int i)
	{
		return (Entry)items.get(i);
	}
}

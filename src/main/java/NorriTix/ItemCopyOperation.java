/*
 * Copies the input item's attributes onto a fresh item and passes that copy, wrapped, to the
 * inherited processItem.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

class ItemCopyOperation extends BaseItemOperation
{
	@Override
	public void exec(RSBContext context) throws RSBException
	{
		RSBItem templateItem = context.createItem();
		StringUtils.copyAttributes(context.getInputItem(), templateItem, false);
		processItem(context, new ItemWrapper(templateItem));
	}
}

/*
 * Copies the input item's attributes into a new context item and runs the inherited execute on
 * that copy.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

class ItemCopyOperation2 extends AzureAuthOperation
{
    @Override
    public void exec(RSBContext context)
        throws RSBException
    {
        RSBItem var_cpy = context.createItem();        
        StringUtils.copyAttributes(context.getInputItem(), var_cpy, false);
        execute(context, new ItemWrapper(var_cpy));        
    }
}

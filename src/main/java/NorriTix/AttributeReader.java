/*
 * Callback that copies the attribute named by attributeName from each fired item into value, so
 * after a run value holds the attribute of the last item received.
 */
package NorriTix;

import rssbus.RSBCallback;
import rssbus.RSBException;
import rssbus.RSBItem;

/* Item handler */
class AttributeReader implements RSBCallback {
    public String attributeName;
    public String value;

    @Override
    public void fireItem(RSBItem outItem)
        throws RSBException {
        value = outItem.getAttr(attributeName);
    }
}

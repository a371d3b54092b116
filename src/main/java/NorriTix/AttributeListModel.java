/*
 * Turns a flat array of strings into a list of editable items, one per group of consecutive
 * values, storing each value under the attribute name at the same position within its group.
 * Accessors read one attribute from an item chosen either by list position or by key, through the
 * inherited itemAt and itemNamed lookups. The compare override orders items by Category and then
 * Name, and an item's display name is its Name attribute. The default names give each item
 * fourteen attributes, so the values array holds fourteen strings per item.
 */
package NorriTix;

import java.util.ArrayList;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * A simple model object for storing attributes.
 */
public class AttributeListModel extends ItemCollection<RSBItem>
{
    /**
     * Default attribute names, in the order of the values.
     */
    public static String[] attributeNames = {
        "Name",
        "ShortDescription",
        "Type",
        "Values",
        "Default",
        "Category",
        "Required",
        "Value",
        "IsSessionProperty",
        "Sensitivity",
        "PropertyName",
        "Ordinal",
        "CatOrdinal",
        "Hierarchy"
    };

    /**
     * Creates a new AttributeListModel.
     *
     * @param values The attribute values
     */
    public AttributeListModel(String[] values)
    {
        // Uses the fourteen default names, so values.length should be a multiple of fourteen;
        // populate drops any trailing partial group.
        this(values, attributeNames);
    }

    /**
     * Creates a new AttributeListModel.
     *
     * @param values The attribute values
     * @param names  The attribute names
     */
    protected AttributeListModel(String[] values, String[] names)
    {
        // The empty array given to the superclass is not used further here, because the next line
        // replaces items with a fresh ArrayList, which must exist before populate adds to it.
        super(new RSBItem[0]);

        items = new ArrayList<RSBItem>();
        populate(values, names);
    }

    /**
     * Populate the internal item list.
     */
    public void populate(String[] values, String[] names)
    {
        // Null or empty input leaves the list empty; the zero-length check on names also prevents
        // a division by zero in the next statement.
        if (names == null || values == null || names.length == 0 || values.length == 0)
            return;

        // start adding items
        final int itemCount = values.length / names.length;
        // Integer division counts only complete groups: 30 values with 14 names give 2 items, and
        // the last 2 values are ignored.
        for (int i = 0; i < itemCount; i++) {
            ItemSource source = new ItemSource();
            // Each item gets its own ItemSource and is made editable before its attributes are
            // set.
            ItemImpl item = new ItemImpl(source);
            item.setEditable(true);

            for (int ai = 0; ai < names.length; ai++) {
                try {
                    // Row-major index: for item i = 1 and attribute ai = 2 ("Type" under the
                    // default names), 14 names select values[16]. A failing setAttr skips only
                    // that one attribute.
                    item.setAttr(names[ai], values[(i * names.length) + ai]);
                }
                catch (RSBException ex) {
                    // ignore attributes that cannot be set
                }
            }

            // The item is added even if some or all of its attributes could not be set.
            items.add(item);
        }
    }

    /**
     * Each accessor pair below reads one attribute, by list position through the inherited itemAt
     * or by key through itemNamed; an RSBException from the lookup or from getAttr reaches the
     * caller.
     */
    public String getName(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("Name");
    }

    /**
     * What the key is compared against is decided by the inherited itemNamed, not here.
     */
    public String getName(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("Name");
    }

    public String getShortDescription(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("ShortDescription");
    }

    public String getShortDescription(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("ShortDescription");
    }

    public String getType(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("Type");
    }

    public String getType(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("Type");
    }

    public String getValues(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("Values");
    }

    public String getValues(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("Values");
    }

    public String getDefault(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("Default");
    }

    public String getDefault(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("Default");
    }

    public String getCategory(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("Category");
    }

    public String getCategory(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("Category");
    }

    public String getRequired(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("Required");
    }

    public String getRequired(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("Required");
    }

    public String getValue(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("Value");
    }

    public String getValue(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("Value");
    }

    public String getIsSessionProperty(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("IsSessionProperty");
    }

    public String getIsSessionProperty(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("IsSessionProperty");
    }

    public String getPropertyName(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("PropertyName");
    }

    public String getPropertyName(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("PropertyName");
    }

    public String getCatOrdinal(int index) throws RSBException
    {
        RSBItem item = itemAt(index);
        return item.getAttr("CatOrdinal");
    }

    public String getCatOrdinal(String key) throws RSBException
    {
        RSBItem item = itemNamed(key);
        return item.getAttr("CatOrdinal");
    }

    @Override
    public int compare(RSBItem a, RSBItem b)
    {
        // A null on either side counts as equal rather than throwing.
        if (a == null || b == null)
            return 0;

        // Sort keys in priority order, so Name only breaks ties. Category "A" against "B" returns
        // a negative result at once; two items in "B" named "Port" and "Host" go on to Name and
        // return a positive result.
        final String[] dimentions = new String[] { "Category", "Name" };
        int result = 0;
        try {
            for (int i = 0; i < dimentions.length; i++) {
                String t = a.getAttr(dimentions[i]);
                String o = b.getAttr(dimentions[i]);
                // String.compareTo is case-sensitive and compares UTF-16 code units, so "Zeta"
                // sorts before "alpha".
                result = t.compareTo(o);
                if (result != 0)
                    return result;
            }
        }
        catch (RSBException ex) {
        }

        // When getAttr throws, result is still 0 here, because a non-zero Category result would
        // already have returned, so a failed read makes the pair compare equal.
        return result;
    }

    @Override
    protected String toDisplayName(RSBItem item)
    {
        try {
            // An item whose Name cannot be read is shown as an empty string instead of failing.
            return item.getAttr("Name");
        }
        catch (RSBException ex) {
            return "";
        }
    }

    @Override
    protected void throwInvalidIndex(int index) throws RSBException
    {
        // The index fills the {0} placeholder of the message, and the error code is
        // "SqlException".
        throw new RSBException("SqlException", ExceptionFactory.format("Invalid porperty index [{0}].", index));
    }

    @Override
    protected void throwInvalidName(String name) throws RSBException
    {
        // Uses the same error code as the index case, with the name quoted in the message.
        throw new RSBException("SqlException",
                ExceptionFactory.format("Invalid property name '{0}'.", name));
    }
}

package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Updates items of the list named by input "list", as AddListItemOperation adds them: one item by
 * its "itemid" and the name/value inputs, or with "itemcount" the rows of the fieldname inputs,
 * each naming its item by its ID field.
 */
public class UpdateListItemOperation extends AddListItemOperation {
    public UpdateListItemOperation() {
        command = "Update";
    }

    @Override
    public void exec(RSBContext context) throws RSBException {
        addKey(context, "ID", "itemid");
        super.exec(context);
    }

    /**
     * Outside itemcount mode, sends the input's value as the field that names the item.
     */
    protected static void addKey(RSBContext context, String field, String input) throws RSBException {
        if (StringUtils.isNullOrEmpty(context.getInput("itemcount")) && !StringUtils.isNullOrEmpty(context.getInput(input))) {
            context.getInputItem().appendAttr("name", field);
            context.getInputItem().appendAttr("value", context.getInput(input));
        }
    }
}

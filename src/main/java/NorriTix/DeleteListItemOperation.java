package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Deletes items of the list named by input "list": one item by its "itemid" (and "fileref" for a
 * document), or with "itemcount" the rows of the fieldname inputs, each naming its item by its ID
 * field.
 */
public class DeleteListItemOperation extends UpdateListItemOperation {
    public DeleteListItemOperation() {
        command = "Delete";
    }

    @Override
    public void exec(RSBContext context) throws RSBException {
        addKey(context, "FileRef", "fileref");
        super.exec(context);
    }
}

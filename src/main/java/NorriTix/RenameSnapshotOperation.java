/*
 * Renames a snapshot with one PUT request. TransferOptions loads settings for the rename mode,
 * receives the new name, the old name and the user name as parameters, and supplies the URL. After
 * send returns, the output attributes are cleared and a single Success=True item is pushed.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class RenameSnapshotOperation implements RSBOperation
{
   
    private TransferOptions helper = new TransferOptions();

    @Override
    public void exec(RSBContext context) throws RSBException {

        
        helper.load(context, WriteMode.Kind.RENAME_SNAPSHOT);

        String[] settings = {"SnapshotName", "OldSnapshotName","user.name"};

        String[] values = {helper.getSnapshotName(),helper.getOldSnapshotName(),helper.getUserName()};

        helper.setParameters(settings, values);
        
        HttpRequest request = new HttpRequest(context);
        request.setUrl("", helper.getUrl());
        request.send("put");
        context.getOutputItem().clearAttrs("*");
        context.setOutput("Success", "True");
        context.pushItem();                  
    }

    @Override
    public String info() {
       return "";
    }

}

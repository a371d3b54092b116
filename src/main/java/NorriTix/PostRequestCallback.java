/*
 * Starts an asynchronous HTTP POST from the context's input and reports the result through itself
 * as the callback. exec loads TransferOptions and attaches NewLength and user.name as parameters.
 * It copies the input item's attributes into a new item, sets url and requesttype, and hands the
 * item to context.call with this object as callback. fireItem reads the result's boolean attribute
 * and pushes a Success output on the stored context, so exec must run before fireItem.
 */
package NorriTix;

import java.util.HashMap;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class PostRequestCallback implements RSBCallback, RSBOperation
{
    private RSBContext context;

    private TransferOptions options = new TransferOptions();

    @Override
    public void exec(RSBContext ctx) throws RSBException
    {
        options.load(ctx, WriteMode.Kind.TRUNCATE);

        String[] userMetadataKeys
                = new String[] {"NewLength", "user.name"};
        String[] userMetadataValues
                = new String[] {options.getNewLength(), options.getUserName()};

        options.setParameters(userMetadataKeys, userMetadataValues);

        // Kept so that the callback can push the output item afterwards
        this.context = ctx;

        RSBItem anItem = ctx.createItem();

        StringUtils.copyAttributes(ctx.getInputItem(), anItem, true);

        HttpRequest asyncOp = new HttpRequest(ctx, true);
        anItem.setAttr("url", options.getUrl());
        anItem.setAttr("requesttype", "post");

        context.call(asyncOp, anItem, this);
    }

    @Override
    public String info() {
        return "";
    }

    /**
     * Implement the Callback interface of an asynchronous item.
     * <p/>
     * Manage the post operation.
     */
    @Override
    public void fireItem(RSBItem item) throws RSBException
    {
        boolean successfullyUploaded = StringUtils.toBoolean(item.getAttr("boolean"), false);

        // empty all the temporary keyIndex fields
        context.getOutputItem().setKeyIndex(new HashMap<String, Integer>());
        context.setOutput("Success", successfullyUploaded + "");
        context.pushItem();
    }
}

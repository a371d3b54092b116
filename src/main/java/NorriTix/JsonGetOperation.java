/*
 * Runs an operation that loads a JSON response through the inherited load and either leaves it
 * unparsed or turns it into pushed output rows. When parsedata is true, which is the default, exec
 * builds a ResultFormatter from many inputs, registers itself as that formatter's row handler,
 * calls load, and then checks the result-code and error-message values the formatter collected.
 * Rows handed to this handler arrive in batches through onRows. onRows copies each row into the
 * context's output item, optionally adds a running row number and chosen response headers, and
 * pushes it. The context field is set in exec and read in onRows, so exec must run first.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class JsonGetOperation extends UriLoader implements RowHandler, RSBOperation {

    /**
     * Set by each exec call and read by onRows to reach the output item and the inputs.
     */
    RSBContext context;
    /**
     * When true, each pushed row gets a rows@next attribute holding the running row count.
     */
    boolean pushRowsNext = false;
    /**
     * True when at least one pushresponseheader input is given; onRows then copies those headers
     * into every row.
     */
    boolean pushResponseHeader = false;
    /**
     * Counts rows across all onRows batches, so the first row gets 1; exec does not reset it.
     */
    int rowCount = 0;

    @Override
    public String info() {
        return "";
    }

    @Override
    public void exec(RSBContext context) throws RSBException {
        this.context = context;
        // With parsedata false, load runs without any formatter setup and none of the result-code
        // checks below take place.
        if (!StringUtils.toBoolean(context.getInput("parsedata"), true)) {
            load(context);
        } else {
            // Only the presence of pushresponseheader matters here; its values are read again for
            // each row in onRows.
            pushResponseHeader = context.getInputCount("pushresponseheader") > 0;
            pushRowsNext = StringUtils.toBoolean(context.getInput("pushrowsnext"), false);
            listener = new ResultFormatter(context);
            listener.setHandler(this);
            // Inputs left unset take the defaults written inline, such as a pagesize of 1000.
            listener.setPageSize(StringUtils.toInt(context.getInput("pagesize"), 1000));
            listener.setUseVectorItems(StringUtils.toBoolean(context.getInput("usevectoritems"), false));
            listener.setPushPrefix(StringUtils.defaultIfEmpty(context.getInput("pushprefix"), ""));
            listener.setPushRepeatElementOrder(StringUtils.toBoolean(context.getInput("pushrepeatelementorder"), false));
            // Only the first character of pathdelimiter is used, and an empty or missing value
            // falls back to '_'.
            listener.setPathDelimiter(StringUtils.defaultIfEmpty(context.getInput("pathdelimiter"), "_").charAt(0));
            // Two inputs feed this setter: the on/off flag and the attribute name, which defaults
            // to json:repeatElementName.
            listener.setPushRepeatElementName(StringUtils.toBoolean(context.getInput("pushrepeatelementname"), false), StringUtils.defaultIfEmpty(context.getInput("pushrepeatelementattrname"), "json:repeatElementName"));
            listener.setPushRowIfMissingSubRepeat(StringUtils.toBoolean(context.getInput("pushrowifmissingsubrepeat"), true));
            // Maps element paths to the names their values are kept under; the result-code and
            // error paths are added later so that the formatter collects them as well.
            Hashtable hashtable1 = new Hashtable();
            // Paths and names are paired by index, so the counts must match: two elementmappath
            // inputs need exactly two elementmapname inputs, or the operation fails before
            // loading.
            if (context.getInputCount("elementmappath") != context.getInputCount("elementmapname"))
                throw new RSBException("JSONGetOps", "You must specify an elementmappath for each elementmapname, and vice versa.");
            for (int i = 0; i < context.getInputItem().getAttrCount("elementmappath"); i++)
                hashtable1.put(context.getInput("elementmappath", i), context.getInput("elementmapname", i));
            Hashtable hashtable = new Hashtable();
            if (context.getInputCount("elementarraymappath") != context.getInputCount("elementarraymapname"))
                throw new RSBException("JSONGetOps", "You must specify an elementarraymappath for each elementarraymapname, and vice versa.");
            for (int i = 0; i < context.getInputCount("elementarraymappath"); i++)
                hashtable.put(context.getInput("elementarraymappath", i), context.getInput("elementarraymapname", i));
            listener.setElementArrayMap(hashtable);
            listener.setFlattenRepeatElementDepth(StringUtils.toInt(context.getInput("flattenrepeatelementdepth"), -1));
            // Aggregate paths and names are paired the same way as the element maps above.
            Hashtable hashtable2 = new Hashtable();
            if (context.getInputCount("aggregatepath") != context.getInputCount("aggregatename"))
                throw new RSBException("JSONGetOps", "You must specify an aggregatepath for each aggregatename, and vice versa.");
            for (int i = 0; i < context.getInputCount("aggregatepath"); i++)
                hashtable2.put(context.getInput("aggregatepath", i), context.getInput("aggregatename", i));
            listener.setAggregateMap(hashtable2);
            listener.setAggregateFormat(StringUtils.defaultIfEmpty(context.getInput("aggregateformat"), ResultFormatter.DEFAULT_AGGREGATE_FORMAT));
            // Delimited paths and names are also paired by index.
            Hashtable hashtable3 = new Hashtable();
            if (context.getInputCount("delimitedpath") != context.getInputCount("delimitedname"))
                throw new RSBException("JSONGetOps", "You must specify an delimitedpath for each delimitedname, and vice versa.");
            for (int i = 0; i < context.getInputCount("delimitedpath"); i++)
                hashtable3.put(context.getInput("delimitedpath", i), context.getInput("delimitedname", i));
            listener.setDelimitedMap(hashtable3);
            listener.setFieldDelimiter(StringUtils.defaultIfEmpty(context.getInput("fielddelimiter"), ","));
            listener.setMaxArrayDepth(StringUtils.toInt(context.getInput("maxarraydepth"), -1));
            listener.setIncludeZeroIndexes(StringUtils.toBoolean(context.getInput("includezeroindexes"), false));
            // Storing the path under the fixed name resultcodexpath makes it the key looked up in
            // getPathValues after load.
            if (!StringUtils.isNullOrEmpty(context.getInput("resultcodexpath")))
                hashtable1.put(context.getInput("resultcodexpath"), "resultcodexpath");
            if (!StringUtils.isNullOrEmpty(context.getInput("resultsuccesscode")))
                hashtable1.put(context.getInput("resultsuccesscode"), "resultsuccesscode");
            // The error-message path is stored under the fixed name errormsgxpath, which is the
            // key checked after load.
            if (!StringUtils.isNullOrEmpty(context.getInput("errormsgxpath")))
                hashtable1.put(context.getInput("errormsgxpath"), "errormsgxpath");
            // Repeat elements go to setElementPaths together with the finished path map.
            ArrayList arrayList1 = new ArrayList();
            for (int i = 0; i < context.getInputItem().getAttrCount("repeatelement"); i++)
                arrayList1.add(context.getInput("repeatelement", i));
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < context.getInputItem().getAttrCount("subrepeatelement"); i++)
                arrayList.add(context.getInput("subrepeatelement", i));
            listener.setSubRepeatElements(arrayList);
            listener.setIndexParentNodes(StringUtils.toBoolean(context.getInput("indexparentnodes"), true));
            listener.setTrimStartingParentIndexes(StringUtils.toBoolean(context.getInput("trimstartingparentindexes"), false));
            listener.setPushEmptyArrayObjects(StringUtils.toBoolean(context.getInput("pushemptyarrayobjects"), false));
            listener.setPushMissingArrayElements(StringUtils.toBoolean(context.getInput("pushmissingarrayelements"), false));
            // An empty or missing primitivecollectionmode falls back to the formatter's default
            // mode.
            if (!StringUtils.isNullOrEmpty(context.getInput("primitivecollectionmode"))) {
                listener.setPrimitiveCollectionMode(context.getInput("primitivecollectionmode"));
            } else {
                listener.setPrimitiveCollectionMode(ResultFormatter.DEFAULT_PRIMITIVE_COLLECTION_MODE);
            }
            // Runs only after hashtable1 holds the result-code and error paths, so those paths are
            // part of the element paths handed over.
            listener.setElementPaths(hashtable1, arrayList1, StringUtils.toBoolean(context.getInput("getallrepeatelementtags"), true));
            // load runs after every setter, so the formatter has its full configuration before any
            // data arrives.
            load(context);
            // An error recorded during load is thrown here, before the result-code checks.
            if (error != null)
                throw error;
            // check the result code and error message found in the response
            Hashtable hashtable4 = listener.getPathValues();
            // Only the first value found at the result-code path counts. It is compared
            // case-insensitively with resultsuccesscode, and a mismatch throws the first error
            // message, when one was found, as the exception text.
            if (hashtable4.containsKey("resultcodexpath")) {
                if (!((String) ((Vector) hashtable4.get("resultcodexpath")).get(0)).equalsIgnoreCase(context.getInput("resultsuccesscode")))
                    throw new RSBException("JSONGetOps", hashtable4.containsKey("errormsgxpath") ? (String) ((Vector) hashtable4.get("errormsgxpath")).get(0) : "The result code does not match resultsuccesscode.");
            } else if (hashtable4.containsKey("errormsgxpath")) {
                // With no result code found but an error message present, that first message is
                // thrown regardless of any code.
                throw new RSBException("JSONGetOps", (String) ((Vector) hashtable4.get("errormsgxpath")).get(0));
            }
        }
    }

    /**
     * Nothing to prepare here, because exec finishes all setup before load.
     */
    @Override
    public void onStart(RSBContext context) throws RSBException {
    }

    @Override
    public void onRows(ArrayList<RSBItem> rows) throws RSBException {
        for (RSBItem item : rows) {
            // The counter increases before use: a first batch of three rows gets rows@next 1, 2
            // and 3, and the next batch continues at 4.
            this.rowCount++;
            if (this.pushRowsNext)
                item.appendAttr("rows@next", StringUtils.valueOf(this.rowCount));
            RSBItem outputItem;
            (outputItem = context.getOutputItem()).useVectorItem(StringUtils.toBoolean(context.getInput("usevectoritems"), false));
            // Clearing every attribute keeps values from the previously pushed row out of this
            // one.
            outputItem.clearAttrs("*");
            outputItem.copyFrom(item);
            if (httpHandler != null && this.pushResponseHeader) {
                Hashtable hashtable = httpHandler.getHeaders();
                for (int i = 0; i < context.getInputCount("pushresponseheader"); i++) {
                    String str;
                    // The configured header name is lowercased for both the attribute name and the
                    // table lookup, so Content-Type becomes header:content-type, and a name
                    // missing from the table gives null from Hashtable.get.
                    outputItem.setAttr("header:" + (str = context.getInput("pushresponseheader", i).toLowerCase()), (String) hashtable.get(str));
                }
            }
            context.pushItem();
        }
    }
}

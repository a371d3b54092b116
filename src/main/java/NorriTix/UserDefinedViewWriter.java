/*
 * Collects named queries into a brace-delimited text object and writes it to the writer's path.
 * start opens the handle and clears the buffer, appendQuery adds each query, and finish replaces
 * the file, or deletes it when nothing was appended, and then closes the handle.
 */
package NorriTix;

import rssbus.RSBException;

class UserDefinedViewWriter extends ViewWriterBase
{
    /**
     * Created by start; appendQuery uses it without a null check, so start must run first.
     */
    StringBuilder buffer;

    public UserDefinedViewWriter(String schemaFile, MetaLogger logger)
    {
        super(schemaFile, logger);
    }

    public void start() throws RSBException {
        getHandle().open();    //open the file

        //reset buffer:
        if(buffer == null) buffer = new StringBuilder();
        else buffer.setLength(0);
    }

    public void finish() throws RSBException {

        if(buffer != null && buffer.length() > 0) {
            // Closes the object; after two queries the text is "{", entry one, ",", entry two,
            // then a line break and "}".
            buffer.append(StringUtils.LINE_SEPARATOR).append('}');

            //delete:
            if(StringUtils.exists(path)) StringUtils.deleteFile(path);

            //write:
            try{ StringUtils.writeFile(buffer.toString(), path, false);  }
            catch(RSBException e){
                // A write failure is logged, the handle is closed, and the failure is rethrown.
                if(logger != null) logger.log(1, "UserDefinedViewWriter", "Closing the user defined view failed. Error: {0}", new String[]{StringUtils.describe(e)});
                // A failed write closes the handle here, since rethrowing skips the close at the
                // end of the method.
                try{ getHandle().close(); }
                catch(RSBException ce) {
                    if(logger != null) logger.log(3, "UserDefinedViewWriter", "Closing the user defined view failed. Error: {0}", new String[] {StringUtils.describe(ce)});
                }
                throw e;
            }

            //release buffer:
            buffer.setLength(0);
        }
        else {
            // With no queries the old file is removed, so no stale view remains.
            if (StringUtils.exists(path)) StringUtils.deleteFile(path);
        }

        //close
        try{ getHandle().close(); }
        catch(RSBException e) {
            if(logger != null) logger.log(3, "UserDefinedViewWriter", "Closing the user defined view failed. Error: {0}", new String[] {StringUtils.describe(e)});
        }
    }

    public void appendQuery(String queryName, String query) {

        // The first query opens the object; each later query is preceded by a comma and a line
        // break.
        if(buffer.length() == 0) {
            buffer.append('{').append(StringUtils.LINE_SEPARATOR);
        }
        else {
            buffer.append(',').append(StringUtils.LINE_SEPARATOR);
        }

        buffer.append('\t').append(StringUtils.jsEscape(queryName, true)).append(":{").append(StringUtils.LINE_SEPARATOR);
        buffer.append("\t\t\"query\":").append(StringUtils.jsEscape(query, true)).append(StringUtils.LINE_SEPARATOR);
        buffer.append("\t}");
    }
}

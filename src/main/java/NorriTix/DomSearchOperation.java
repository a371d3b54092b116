/*
 * Lists the JSON nodes found under a path and pushes one output item per node with its path, name
 * and type. Requests carrying only xpath are passed to DomSearchOperation4. With a handle input,
 * the reader comes from JsonHandleManager. Otherwise the operation reuses the reader cached in the
 * context object "_json", registers a new handle for the uri or text input when the cached reader
 * was not loaded from that source, and releases that handle when done.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class DomSearchOperation implements RSBOperation {
    @Override
    public void exec(RSBContext context) throws RSBException {
        /*
        DOMSearch lists the nodes found below a JSON path. The JSON is read either through a handle
        or from the uri or text input; each result reports its path, name and type.
        */
        String handle = context.getInput("handle");
        String searchParam = context.getInput("jsonpath");
        // An XML search (xpath, without jsonpath) goes to the XML DOMSearch.
        if(StringUtils.isNullOrEmpty(searchParam) && !StringUtils.isNullOrEmpty(context.getInput("xpath"))) {
            new DomSearchOperation4().exec(context);
            return;
        }

        if(StringUtils.isNullOrEmpty(searchParam)) throw new RSBException("DOMSearch", "JSONPath required by DOMSearch");
        if(!StringUtils.isNullOrEmpty(handle)) {
            // Manage with the handle manager
            JsonReader jsonObj = JsonHandleManager.openReader(context, handle);
            Vector source = JsonHandleManager.listChildren(jsonObj, searchParam);
            for (int i = 0; i < source.size(); i++) {
                JsonEntry r = (JsonEntry) source.get(i);
                if(r != null) {
                    context.setOutput("jsonpath", r.getPath());
                    context.setOutput("name", r.getName());
                    context.setOutput("type", r.getType());
                    context.pushItem();
                }
            }
        } else {
            Object tempObject = context.getObject("_json");
            XPathContext2 jsonObject = (XPathContext2) tempObject;
            String fileUrl = context.getInput("uri");
            String jsonText = context.getInput("text");

            if (!StringUtils.isNullOrEmpty(fileUrl)) {
                // Reload unless the cached object already holds this source.
                if(jsonObject == null || !jsonObject.isSourceOf(fileUrl)) {
                    // A new handle is registered only when the cached reader does not already come
                    // from this uri; reusing the cached reader keeps its current path as the
                    // search base.
                    handle = JsonHandleManager.register(context, 1, fileUrl);
                    jsonObject = (XPathContext2) JsonHandleManager.openReader(context, handle);
                }
            } else if (!StringUtils.isNullOrEmpty(jsonText)) {
                if(jsonObject == null || !jsonObject.isSourceOf(jsonText)) {
                    handle = JsonHandleManager.register(context, 2, jsonText);
                    jsonObject = (XPathContext2) JsonHandleManager.openReader(context, handle);
                }
            } else {
                if (jsonObject == null) throw new RSBException("DOMSearch", "Unable to find Json object, make sure the file has been loaded.");
            }

            try {
                String focus = null;
                // Only when no handle was set here is the cached reader's current path used as the
                // base, so a relative jsonpath resolves below where earlier calls left the reader.
                if(handle == null) focus = jsonObject.currentPath();
                Vector source = JsonHandleManager.listChildren((JsonReader) jsonObject, joinJsonPath(focus, searchParam));
                context.setObject("_json", jsonObject); // push the jsonObject back.
                try {
                    for (int i = 0; i < source.size(); i++) {
                        JsonEntry r = (JsonEntry) source.get(i);
                        if (r != null) {
                            jsonObject.setPath(r.getPath()); // drill down to this point.
                            context.setOutput("jsonpath", r.getPath());
                            context.setOutput("name", r.getName());
                            context.setOutput("type", r.getType());
                            context.pushItem();
                            // Resetting after each item means every pushed item sees the reader
                            // positioned at its own result, and the next result starts again from
                            // the base.
                            if(focus != null) jsonObject.setPath(focus);
                        }
                    }
                } finally {
                    if(focus != null) jsonObject.setPath(focus); // drill back up; reset.
                    // Restore the previously cached object.
                    context.setObject("_json", tempObject);
                }
            } finally {
                // Handles registered in this call are released even when listing or output fails.
                if(handle != null) JsonHandleManager.release(handle);
            }
        }
    }

    /**
     * Joins a base path and a relative path. Focus "/a/b" with "c" gives "/a/b/c", and "/a/" with
     * "c" gives "/a/c". A path starting with "/" is returned unchanged, and an empty side yields
     * the other side.
     */
    private String joinJsonPath(String focus, String jsonPath) {
        if (StringUtils.isNullOrEmpty(focus)) return jsonPath;
        else if(StringUtils.isNullOrEmpty(jsonPath)) return focus;
        else if(jsonPath.startsWith("/")) return jsonPath;
        else {
            if(!focus.endsWith("/")) {
                return focus + "/" + jsonPath;
            } else {
                return focus + jsonPath;
            }
        }
    }

    @Override
    public String info() {
        return "";
    }

}

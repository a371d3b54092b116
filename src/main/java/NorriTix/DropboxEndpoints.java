/*
 * Lazily builds a process-wide catalog of Dropbox request path templates, relative to BASE_URL,
 * grouped first by namespace name and then by method constant. It also keeps a second table that
 * maps each relative request path to a response path such as /json/entries. initEndpoints fills
 * both tables once, filling the response-path table first. getResponsePath reads that table, so
 * initEndpoints must run before it, because responsePaths stays null until then. endpoints is a
 * public static field that is read directly.
 */
package NorriTix;

import java.util.Hashtable;

public class DropboxEndpoints {

    // URL constants
    public static final String BASE_URL = "https://api.dropboxapi.com/2/";

    // Method Constants
    public static final String SELECT_METHOD = "SELECT";
    /**
     * These method constants are the keys of each namespace's inner table; a namespace without a
     * given key, such as users with no DELETE, yields null from Hashtable.get.
     */
    public static final String DELETE_METHOD = "DELETE";
    public static final String INSERT_METHOD = "INSERT";
    public static final String UPDATE_METHOD = "UPDATE";

    // Include_Team_Resource Constant
    public static final String INCLUDE_TEAM_RESOURCES = "IncludeTeamResources";
    public static final String TEAM_NAMESPACE_ID =
            "TeamNamespaceID";
    public static final String IS_TEAM_NAMESPACE_CALL =
            "isTeamNamespaceCall";

    //namespaces
    public static Hashtable<String, Hashtable<String, String[]>> endpoints;
    /**
     * Keyed by the request path with BASE_URL and any query string removed, for example
     * files/list_folder; the values are response paths. It is null until initResponsePaths runs.
     */
    private static Hashtable<String, String> responsePaths;
    /**
     * Guards the one-time build in initEndpoints; once endpoints is set, the unlocked null check
     * skips taking this lock.
     */
    private static final Object lock = new Object();
    /**
     * The namespace names below are the outer keys of endpoints, and lookups must use these exact
     * lower-case strings because Hashtable keys compare with String.equals, which is
     * case-sensitive.
     */
    private static final String USERS_NAMESPACE =
            "users";
    private static final String FILE_REQUESTS_NAMESPACE =
            "filerequests";
    private static final String FILES_NAMESPACE =
            "files";
    private static final String FOLDERS_NAMESPACE =
            "folders";
    private static final String SHARED_FILES_NAMESPACE =
            "sharedfiles";
    private static final String SHARED_FOLDERS_NAMESPACE =
            "sharedfolders";
    private static final String FILE_LINKS_NAMESPACE =
            "filelinks";
    private static final String FOLDER_LINKS_NAMESPACE =
            "folderlinks";
    private static final String SHARED_MEMBERS_NAMESPACE =
            "sharedmembers";
    private static final String EVENTS_NAMESPACE =
            "events";
    private static final String TEAMS_NAMESPACE =
            "teams";
    private static final String TEAM_MEMBERS_NAMESPACE =
            "teammembers";
    private static final String DELETED_RESOURCES_NAMESPACE =
            "deletedresources";


    /**
     * Returns the correct response path as a string for the selected
     * method from dropboxEndpoints
     *
     * @param requestURL the path of the request
     */
    public static String getResponsePath (String requestURL) {
        // Takes piece 0 of the split on '?' (the URL without its query), then piece 1 of the split
        // on BASE_URL (the text after the base). For BASE_URL followed by
        // files/list_folder?path=x, the key looked up is files/list_folder, which maps to
        // /json/entries.
        String path =((responsePaths.get(
                StringUtils.split(StringUtils.split(requestURL,
                        false, "?")[0], false, BASE_URL)[1])));
        // Hashtable.get gives null for a path with no entry, such as the bare files prefix or
        // sharing/revoke_shared_link, and that null is returned as an empty string.
        return StringUtils.isNullOrEmpty(path) ? "" : path;
    }


    /**
     * Initializes and populates the endpoints Hashtable
     */
    public static void initEndpoints() {
        // The first test avoids the lock after the build. The second test, inside the lock, stops
        // a thread that was waiting on the lock from building the tables a second time.
        if (endpoints  == null ) {
            synchronized (lock) {
                if (endpoints == null) {
                    // Runs before the endpoints field is assigned, so on this thread responsePaths
                    // is already in place once endpoints is non-null.
                    initResponsePaths();
                    // This local variable shadows the static field, so every put below fills a
                    // private table; the field itself is assigned once, at the end, through the
                    // class-qualified name.
                    Hashtable<String, Hashtable<String, String[]>> endpoints = new Hashtable<>();

                    //USERS
                    Hashtable<String, String[]> userNamespace = new Hashtable<>();
                    // Templates are relative to BASE_URL, and braced parts such as {account_id}
                    // are placeholder names; the part before '?' is the key that getResponsePath
                    // looks up.
                    userNamespace.put(SELECT_METHOD, new String[] {
                            "users/get_current_account",
                            "users/get_account?account_id={account_id}"});
                   endpoints.put(USERS_NAMESPACE, userNamespace);

                    //FILE REQUEST
                    Hashtable<String, String[]> fileRequestNamespace =
                            new Hashtable<>();
                    fileRequestNamespace.put(SELECT_METHOD, new String[] {
                            "file_requests/list", "file_requests/" +
                            "get?id={id}"});
                    endpoints.put(FILE_REQUESTS_NAMESPACE, fileRequestNamespace);

                    //FILES
                    Hashtable<String, String[]> filesNamespace = new Hashtable<>();
                    // files, folders and deletedresources all contain files/list_folder, so the
                    // same template string is told apart only by the namespace key it sits under.
                    filesNamespace.put(SELECT_METHOD, new String[] {
                            "files/list_folder",
                            "files/get_metadata?path={path}",
                            "files/get_metadata?path={id}"});
                    // DELETE holds only the bare files prefix, which has no responsePaths entry;
                    // the delete paths in that table are files/delete_v2 and the batch variants.
                    filesNamespace.put(DELETE_METHOD, new String[] {
                            "files"});
                    endpoints.put(FILES_NAMESPACE, filesNamespace);

                    //FOLDERS
                    Hashtable<String, String[]> foldersNamespace = new Hashtable<>();
                    foldersNamespace.put(SELECT_METHOD, new String[] {
                            "files/list_folder",
                            "files/list_folder?path={path}",
                            "files/get_metadata?path={id}"});
                    foldersNamespace.put(DELETE_METHOD, new String[] {
                            "files"});
                    endpoints.put(FOLDERS_NAMESPACE, foldersNamespace);


                    //deleted_resources
                    Hashtable<String, String[]> deletedResourcesNamespace =
                            new Hashtable <>();
                    deletedResourcesNamespace.put(SELECT_METHOD, new String[] {
                            "files/list_folder"});
                    endpoints.put(DELETED_RESOURCES_NAMESPACE,   deletedResourcesNamespace);

                    //SHARED_FILES
                    Hashtable<String, String[]> sharedFilesNamespace = new Hashtable<>();
                    sharedFilesNamespace.put(SELECT_METHOD, new String[] {
                            "sharing/get_file_metadata?file={file}",
                            "sharing/list_received_files"});
                    endpoints.put(SHARED_FILES_NAMESPACE, sharedFilesNamespace);

                    //SHARED_FOLDERS
                    Hashtable<String, String[]> sharedFoldersNamespace = new Hashtable<>();
                    sharedFoldersNamespace.put(SELECT_METHOD, new String[] {
                            "sharing/list_folders",
                            "sharing/get_folder_metadata?shared_folder_id="
                                    + "{shared_folder_id}"});
                    endpoints.put(SHARED_FOLDERS_NAMESPACE, sharedFoldersNamespace);

                    //FILELINKS
                    Hashtable <String, String[]> fileLinksNamespace = new Hashtable<>();
                    // The file links table and the folder links table below have identical
                    // contents covering all four methods. They are built as separate Hashtable and
                    // array objects, so changing one leaves the other untouched.
                    fileLinksNamespace.put(SELECT_METHOD, new String[] {
                            "sharing/list_shared_links",
                            "sharing/list_shared_links?path={path}"});
                    // The INSERT, UPDATE and DELETE paths here carry no query placeholders, and
                    // none of them has a responsePaths entry, so their response path resolves to
                    // an empty string.
                    fileLinksNamespace.put(INSERT_METHOD, new String[] {
                            "sharing/create_shared_link_with_settings"});
                    fileLinksNamespace.put(UPDATE_METHOD, new String[] {
                            "sharing/modify_shared_link_settings"});
                    fileLinksNamespace.put(DELETE_METHOD, new String[] {
                            "sharing/revoke_shared_link"});
                    endpoints.put(FILE_LINKS_NAMESPACE, fileLinksNamespace);

                    //FOLDERLINKS
                    Hashtable <String, String[]> folderLinksNamespace = new Hashtable<>();
                    folderLinksNamespace.put(SELECT_METHOD, new String[] {
                            "sharing/list_shared_links",
                            "sharing/list_shared_links?path={path}"});
                    folderLinksNamespace.put(INSERT_METHOD, new String[] {
                            "sharing/create_shared_link_with_settings"});
                    folderLinksNamespace.put(UPDATE_METHOD, new String[] {
                            "sharing/modify_shared_link_settings"});
                    folderLinksNamespace.put(DELETE_METHOD, new String[] {
                            "sharing/revoke_shared_link"});
                    endpoints.put(FOLDER_LINKS_NAMESPACE, folderLinksNamespace);

                    //Shared_MEMBER
                    Hashtable <String, String[]> sharedMemberNamespace = new Hashtable<>();
                    // The batch template is its own key in responsePaths; getResponsePath only
                    // strips the query, so sharing/list_file_members/batch is matched exactly, not
                    // by its sharing/list_file_members prefix.
                    sharedMemberNamespace.put(SELECT_METHOD, new String[] {
                            "sharing/list_file_members?file={file}",
                            "sharing/list_file_members/batch?files={files}",
                            "sharing/list_folder_members?shared_folder_id="
                                    + "{shared_folder_id}"});
                    endpoints.put(SHARED_MEMBERS_NAMESPACE, sharedMemberNamespace);

                    //EVENTS
                    Hashtable<String, String[]> eventsNamespace = new Hashtable<>();
                    eventsNamespace.put(SELECT_METHOD, new String[] {
                            "team_log/get_events"});
                    endpoints.put(EVENTS_NAMESPACE, eventsNamespace);

                    //TEAMS
                    Hashtable<String, String[]> teamsNamespace = new Hashtable<>();
                    teamsNamespace.put(SELECT_METHOD, new String[] {
                            "team/get_info"});
                    endpoints.put(TEAMS_NAMESPACE, teamsNamespace);

                    //TEAM_MEMBERS
                    Hashtable<String, String[]> teamMembersNamespace = new Hashtable<>();
                    teamMembersNamespace.put(SELECT_METHOD, new String[]{
                            "team/members/list"});
                    endpoints.put(TEAM_MEMBERS_NAMESPACE, teamMembersNamespace);
                    // Publishes the finished table. Until this assignment the field stays null,
                    // and the outer check keeps sending callers into the lock.
                    DropboxEndpoints.endpoints = endpoints;

            }

        }
    }

}

    /**
     * Initializes and populates the responsePath Hashtable
     */
    private static void initResponsePaths() {
        // Replaces any earlier table. Single-object calls map to /json, and listing calls map to
        // /json followed by a field name such as entries, links or members.
        responsePaths = new Hashtable <>();
        responsePaths.put("users/get_current_account", "/json");
        responsePaths.put("users/get_account", "/json");

        responsePaths.put("file_requests/list", "/json/file_requests");
        responsePaths.put("file_requests/get", "/json");

        responsePaths.put("files/list_folder", "/json/entries");
        responsePaths.put("files/get_metadata", "/json");

        responsePaths.put("sharing/get_file_metadata", "/json");
        responsePaths.put("sharing/list_received_files", "/json/entries");

        responsePaths.put("sharing/get_folder_metadata", "/json");
        responsePaths.put("sharing/list_folders", "/json/entries");

        responsePaths.put("sharing/list_shared_links", "/json/links");

        responsePaths.put("sharing/list_file_members", "/json");
        responsePaths.put("sharing/list_file_members/batch", "/json");
        responsePaths.put("sharing/list_folder_members", "/json");

        // files/delete_v2 maps to /json/metadata, while both batch delete calls map to /json
        // itself.
        responsePaths.put("files/delete_v2", "/json/metadata");
        responsePaths.put("files/delete_batch", "/json");
        responsePaths.put("files/delete_batch/check", "/json");

        responsePaths.put("team_log/get_events", "/json");

        responsePaths.put("team/get_info", "/json");
        responsePaths.put("team/members/list", "/json/members");
      }
}

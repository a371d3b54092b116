/*
 * Lists users through a SharePointConnectionV2 and pushes one output item per user. exec
 * configures a connection with this object as its listener, optionally narrows it by group and
 * role, and calls listUsers. The connection reports each user through addUser, which collects them
 * in users, and they are written out only after listing ends. The other listener callbacks do
 * nothing, except the certificate check.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class UserListOperation implements ConnectionEventListener , RSBOperation {
    private SharePointConnectionV2 conn;
    private RSBContext context;
    private Vector users = new Vector();
    
    @Override
    public void exec(RSBContext context) throws RSBException {
        this.context = context;
        
        this.conn = new SharePointConnectionV2(this);
        SharePointConnectorUtils.configureConnection(context , this.conn);
        
        // The platform HTTP client is used only when it is available, after it has been
        // initialised for this context.
        if( StringUtils.isPlatformHttpAvailable() ) {
            StringUtils.initHttpClient(context, null);
            this.conn.config("UsePlatformHTTPClient=true");
        }
        
        // Cleared so that users from an earlier exec on the same object are not written again.
        this.users.clear();
        
        try {
            if( !StringUtils.isNullOrEmpty(context.getInput("group")) ) {
                this.conn.config("UserGroup=" + context.getInput("group"));
            }
            
            if( !StringUtils.isNullOrEmpty(context.getInput("role")) ) {
                this.conn.config("UserRole=" + context.getInput("role"));
            }
            this.conn.listUsers();
        } catch(TableException ce) {
            // Listing errors are logged with connection details and then passed to
            // throwMappedException.
            SharePointConnectorUtils.logConnectionError(context, this.conn, ce);
            SharePointConnectorUtils.throwMappedException(context, ce);
        }
        
        SharePointConnectorUtils.logConnection(context, conn);
        
        // Writing happens only after listUsers returns; addUser only collects users.
        for(int i = 0; i < this.users.size(); i++) {
            this.writeUser((UserInfo) this.users.get(i));
        }
    }
    
    @Override
    public String info() {
        return "";
    }

    /**
     * Sets one output per field and pushes the item, using the context stored by exec.
     */
    private void writeUser(UserInfo user) throws RSBException {
        this.context.setOutput("id", user.id);
        this.context.setOutput("name", user.name);
        this.context.setOutput("email", user.email);
        this.context.setOutput("loginname", user.loginName);
        this.context.setOutput("notes", user.notes);
        this.context.setOutput("securityid", user.securityId);
        // Booleans become "true" or "false" through string concatenation.
        this.context.setOutput("isindomaingroup", "" + user.inDomainGroup);
        this.context.setOutput("issiteadmin", "" + user.siteAdmin);
        this.context.pushItem();
    }
    
    @Override
    public void onEvent(String eventType, String id, String timeStamp , String location, String message) {
    }

    @Override
    public void onStatus(int errorCode, String description) {
    }

    @Override
    public void onRecord(String filename, boolean isFile, String description, String id, long size , String location) {
    }

    @Override
    public void onCertificate(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
        try {
            // accept is an out-parameter: element 0 receives the acceptance decision. Any
            // failure leaves it unchanged.
            accept[0] = CryptoHelper.acceptCertificate(this.context, cert, accept[0]);
        } catch(Throwable ignored) {
        }
    }

    @Override
    public void onMessage(String message) {
    }

    public void onUserRaw(String loginName, String nvPairs, String displayName,
            boolean hasSiteAdminPrivileges, String memberGroupsNVPairs) {
    }

    /**
     * Connection callback for each user found: copies the fields into a UserInfo and queues it for
     * exec to write.
     */
    @Override
    public void addUser(String email, String userId, boolean isInDomainGroup, boolean hasSiteAdminPrivileges, String loginName, String name, String notes, String securityId) {
        UserInfo user = new UserInfo();
        user.email = email;
        user.id = userId;
        user.name = name;
        user.loginName = loginName;
        user.notes = notes;
        user.securityId = securityId;
        user.inDomainGroup = isInDomainGroup;
        user.siteAdmin = hasSiteAdminPrivileges;
        
        this.users.add(user);
    }
}

/*
 * Exposes the attributes of the current HTTP session under the "_session" prefix. Names are
 * lowercased on read and write, and listings are filtered both by the requested wildcard and by
 * the instance's own name pattern.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBException;

class SessionStorage extends AttributeProvider {

    public static final String SESSION_ATTRIBUTE = "_session";

    // properties
    public String namePattern = "*";

    // members
    private HttpContext.UserInfo httpSession = null;

    public SessionStorage() {
        // The session is captured at construction, so an instance reflects the request in scope
        // when it was built.
        httpSession = HttpContext.getUserInfo();
        prefix = SESSION_ATTRIBUTE;
    }

    public AttributeSet createChild(String name, boolean search) {
        // The child looks up the session again and keeps only names matching the given pattern.
        SessionStorage ray = new SessionStorage();
        ray.namePattern = name;
        return ray;
    }

    public String getAttr(String name, boolean search) throws RSBException {
        String str = null;
        if (httpSession == null || httpSession.getSession() == null) {
            throw new RSBException("rsb:session",
                    "An http session is not associated with the current request.");
        }
        // Lowercasing matches put, so "UserId" and "userid" read the same attribute.
        str = httpSession.getSession().getAttribute(name.toLowerCase());
        return str;
    }

    public Vector listAttrs(String name, boolean search) {
        // A null name lists every attribute the pattern allows.
        if (name == null) {
            name = "*";
        }
        Vector vec = new Vector();
        // Without a session, listing returns an empty result instead of throwing as getAttr and
        // put do.
        if (httpSession == null || httpSession.getSession() == null) {
            return vec;
        }
        String[] keys = httpSession.getSession().getAttributeNames();
        for (int i = 0; i < keys.length; i++) {
            if (StringUtils.matchesWildcard(name, keys[i]) && StringUtils.matchesWildcard(namePattern, keys[i])) {
                vec.add(keys[i]);
            }
        }
        return vec;
    }

    public void put(String name, String value) throws RSBException {
        if (httpSession == null || httpSession.getSession() == null) {
            throw new RSBException("rsb:session",
                    "An http session is not associated with the current request.");
        }
        httpSession.getSession().setAttribute(name.toLowerCase(), value);
    }

}

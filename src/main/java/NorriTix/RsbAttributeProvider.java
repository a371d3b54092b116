package NorriTix;

import java.util.Vector;

import rssbus.RSBException;

class RsbAttributeProvider extends AttributeProvider {
    public static final String PREFIX = "_rsb";

    /**
     * Stays "*" unless set through getAttributeSet.
     */
    public String namePattern = "*";
    private ConnectionContext session = null;
    public String defaultUser = "";

    public RsbAttributeProvider(ConnectionContext session) {
        this.session = session;
        prefix = PREFIX;
    }

    /**
    * Returns an attribute set for this provider with the given name.
    *
    * @param name The name of the attribute set.
    * @param testOnly Whether we are getting this attribute set for a query.
    * @return A new provider for the attribute set with the <code>name</code>.
    */
    @Override
    public AttributeSet createChild(String name, boolean testOnly) {
        // The returned provider shares the session but starts with an empty defaultUser.
        RsbAttributeProvider result = new RsbAttributeProvider(session);
        result.namePattern = name;
        return result;
    }
    /**
    * Returns the value of an attribute of this provider with the given name.
    *
    * @param attr The name of the attribute.
    * @param testOnly Whether we are getting this attribute for a query.
    * @return The attribute value or null if it isn't available.
    * @exception RSBException
    */
    @Override
    public String getAttr(String attr, boolean testOnly) throws RSBException {
        String a = null;

        // authuser and the template cache names match case-insensitively, but "script" must match
        // exactly. Unknown names return null.
        if(attr.equalsIgnoreCase("authuser"))
        {
            HttpContext.UserInfo user = HttpContext.getCurrentUser();
               if(user != null && user.getName() != null && user.getName().length() > 0)
            {
                a = user.getName();
            }
            else
            {
                // Used when there is no current user or the user's name is empty.
                a = defaultUser;
            }
        }
        else if(attr.equals("script"))
        {
            // We need to figure out the path relative to the Script root
            Frame frame = (Frame)session.runtime.frames.peek();
            // Script frame paths are returned as they are. Other frame paths are resolved and
            // normalized first.
            if(frame instanceof ScriptFrame)
            {
                a = frame.getPath();
            }
            else
            {
                a = PathUtil.resolvePath(session, frame.getPath());
                a = StringUtils.normalizePath(a);
                HttpContext.UserInfo user = HttpContext.getCurrentUser();
                if(user != null)
                {
                    String basePath = StringUtils.normalizePath(session.runtime.scriptRoot);
                    // Only with a current user, and when the path starts with the script root and is
                    // longer than it: the first root-length chars are replaced by "~/". With a
                    // 10-char root, chars 10 onward follow "~/".
                    if(a.startsWith(basePath) && basePath.length() < a.length())
                    {
                        a = "~/" + a.substring(basePath.length());
                    }
                }
            }
        }
        else if(attr.equalsIgnoreCase("templateCacheFile"))
        {
          // Without a TemplateCacheHolder handler the result stays null.
          if(session.handler instanceof TemplateCacheHolder)
          {
            a = ((TemplateCacheHolder)session.handler).getTemplateCache().getFile();
          }
        }
        else if(attr.equalsIgnoreCase("templateCacheKey"))
        {
          if(session.handler instanceof TemplateCacheHolder)
          {
            a = ((TemplateCacheHolder)session.handler).getTemplateCache().getKey();
          }
        }
        return a;
    }

    /**
    * Sets the value of the attribute. Only the template cache attributes can be set.
    *
    * @param attr The name of the attribute.
    * @param value The value of the attribute.
    * @exception RSBException
    */
    @Override
    public void put(String attr, String value) throws RSBException {
        // The literal "NULL" clears the value. If the handler holds no template cache, the call
        // does nothing. Any other name throws.
        if(attr.equalsIgnoreCase("templateCacheFile"))
      {
        if(session.handler instanceof TemplateCacheHolder)
        {
          TemplateCache cache = ((TemplateCacheHolder)session.handler).getTemplateCache();
          if(value.equals("NULL"))
          {
            cache.setFile(null);
          }
          else
          {
            cache.setFile(value);
          }
        }
      }
      else if (attr.equalsIgnoreCase("templateCacheKey"))
      {
        if(session.handler instanceof TemplateCacheHolder)
            {
              TemplateCache cache = ((TemplateCacheHolder)session.handler).getTemplateCache();
              if(value.equals("NULL"))
            {
              cache.setKey(null);
            }
            else
            {
                cache.setKey(value);
            }
        }
      }
        else
      {
        throw new RSBException("rsb", "The attribute " + attr + " cannot be set.");
      }
    }

    @Override
    public Vector listAttrs(String attrSetName, boolean flag)
    {
        Vector result = new Vector();
        // A fixed list regardless of the arguments. authuser is readable but not listed.
        String[] attributes = new String[] { "script", "templateCacheFile", "templateCacheKey" };
        for(int i=0; i < attributes.length; i++)
        {
            result.add(attributes[i]);
        }
        return result;
    }

}

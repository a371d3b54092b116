package NorriTix;

import rssbus.RSBException;

/**
 * Represents a proxy to a script frame that is looked up on a connection
 * by a key built from the path.
 */
class DelegatingResource implements ScriptFrame {

  private String key;
  private String path;
  private String name;
  private ScriptFrame delegate = null;

  /**
   * Creates a delegate with the specified path/name arguments.
   *
   * @param path The path string.
   * @param name The name string.
   * @throws RSBException
   */
  public
  DelegatingResource( String path, String name )
  throws RSBException
  {
    this.path = path;
    this.name = name;

    // The lookup key is the path's name and extension joined by a dot.
    this.key = CodeBuilder.getBaseName( path ) + "." + CodeBuilder.getExtension( path );
  }

  /**
   * Returns true if the instance has been set to a delegate instance.
   *
   * @return true if the instance is assocated with a delegate.
   */
  public boolean
  isLoaded()
  {
    return this.delegate != null;
  }

  public void
  load( ConnectionContext connection )
  throws RSBException
  {
    // getInfo and writeTo depend on the delegate set here; before load it is null.
    this.delegate = connection.getScriptFrame( this.key );
    DelegatingResource.resolveContent( connection, this.delegate, this.name, this.path );
  }

  @Override
  public Frame
  getRoot()
  {
    return this.delegate.getRoot();
  }

  @Override
  public OperationDescriptor
  getInfo()
  {
    return this.delegate.getInfo();
  }

  @Override
  public void
  execute( ConnectionContext connection )
  throws RSBException
  {
    delegate.execute( connection );
  }

  public static void
  resolveContent( ConnectionContext connection, ScriptFrame ref, String path, String name )
  {
    try
    {
      // Example: a resolved name "/a/b/c.rsb" gives directory "/a/b". A name whose only slash is
      // at index 0 gets an empty directory.
      name = StringUtils.normalizePath( PathUtil.resolve( connection, path, name ) );
      int lastslash = name.lastIndexOf( '/' );
      if ( lastslash > 0 )
      {
        path = name.substring( 0, lastslash );
      }
      else
      {
        path = "";
      }
    } catch ( Exception Ex )
    {
    }
    ref.getRoot().setDirectory( path );
    ref.getRoot().setPath( name );
  }
}

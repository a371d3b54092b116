package NorriTix;

/**
 * Privilege set that remembers the file and line it was defined at.
 * Grants on it are ignored; checks go to the wrapped set.
 */
final class LocatedPrivilegeSet extends PrivilegeSet
{
    private final PrivilegeSet delegate;
    private String file;
    private int line;

	public LocatedPrivilegeSet(String name, PrivilegeSet delegate)
	{
		super(name, null);
        // A null delegate makes every access or privilege check throw NullPointerException.
        this.delegate = delegate;
	}

    public void setFile(String file) {
        this.file = file;
    }

    public void setLine(int line) {
        this.line = line;
    }

    @Override
    public void grantAccess(int access) {
        return;
    }

    @Override
    public void grantPrivilege(MySqlPrivilege privilege) {
        return;
    }

    @Override
    public boolean hasAccess(int access) throws Exception {
        return delegate.hasAccess(access);
    }

    @Override
    public boolean hasPrivilege(MySqlPrivilege privilege) throws Exception {
        return delegate.hasPrivilege(privilege);
    }

    @Override
    public PrivilegeSet clone() {
        // Returns a new instance that shares the delegate but has its own file and line.
        LocatedPrivilegeSet copy = new LocatedPrivilegeSet(getName(), delegate);
        copy.file = file;
        copy.line = line;
        return copy;
    }

    @Override
    public String toString() {
        // Before setFile and setLine are called this prints "null" and 0, e.g. "name@null:0".
        return getName() + "@" + file + ":" + line;
    }

    public String location() {
        return file + ":" + line;
    }
}

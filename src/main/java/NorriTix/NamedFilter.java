package NorriTix;

class
NamedFilter
        extends FilterBase
        implements XPathContext2
{
    protected String name = null;

    public
    NamedFilter( String value )
    {
        super();

        this.name = value;
    }

    /**
     * Returns the parameter value (not implemented).
     *
     * @param name The parameter name
     */
    @Override
    public String
    lookup( String name )
    {
        // Always null, for any name.
        return null;
    }

    /**
     * Matches the specified string against the filter name; false
     * if no name has been assigned.
     *
     * @param value The value to be filtered.
     */
    @Override
    public boolean
    matches( String value )
    {
        // Exact, case-sensitive comparison. A filter without a name matches nothing.
        return ( ( this.name != null ) && this.name.equals( value ) );
    }
}

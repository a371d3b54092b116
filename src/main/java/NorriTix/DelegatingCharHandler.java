package NorriTix;

/**
 * Passes writes and flushes on to the target.
 */
public class DelegatingCharHandler implements CharSink
{
    private CharSink target;
    
    public DelegatingCharHandler(final CharSink target) {
        this.target = target;
    }
    
    @Override
    public void write(final char[] array) throws Exception {
        this.target.write(array);
    }
    
    @Override
    public void write(final char[] array, final int n, final int n2) throws Exception {
        this.target.write(array, n, n2);
    }
    
    @Override
    public void flushChars() {
        this.target.flushChars();
    }
    
    /**
     * Leaves the target open; whoever created the target is responsible for closing it.
     */
    @Override
    public void close() throws Exception {
    }
}

/*
 * Wraps another CharSink and forwards the two writes and the flush to it unchanged. Closing this
 * wrapper does nothing, so the wrapped target stays open.
 */
package NorriTix;

public class DelegatingCharHandler implements CharSink
{
    private CharSink target;
    
    public DelegatingCharHandler(final CharSink target) {
        this.target = target;
    }
    
    @Override
    public void write(final char[] cbuf) throws Exception {
        this.target.write(cbuf);
    }
    
    @Override
    public void write(final char[] cbuf, final int off, final int len) throws Exception {
        this.target.write(cbuf, off, len);
    }
    
    @Override
    public void flushChars() {
        this.target.flushChars();
    }
    
    @Override
    public void close() throws Exception {
    }
}

/*
 * Abstract base that keeps the MergeAction passed at construction.
 */
package NorriTix;

public abstract class ContextHolder {

    MergeAction context;
    
    public ContextHolder(MergeAction ctx) {
        this.context = ctx;
    }
    
    public MergeAction getContext() {
        return context;
    }

}

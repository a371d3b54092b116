/*
 * Tracks one item's state while a request runs: its name, value and type text, plus a total count
 * and first, last and current positions. reset sets every counter to -1 and clears the text, so -1
 * marks a position or count not yet known. The constructor calls reset so a new instance starts in
 * that state.
 */
package NorriTix;

public class RequestState2 implements Cloneable {
    /**
     * Field initializers run before this body, so the three buffers already exist when reset
     * clears them.
     */
    public RequestState2() {
        this.reset();
    }
    private StringBuilderWrapper name = new StringBuilderWrapper();
    private StringBuilderWrapper value = new StringBuilderWrapper();
    private StringBuilderWrapper type = new StringBuilderWrapper();
    private boolean active;
    private long totalCount;
    private long firstPosition;
    private long lastPosition;
    private long currentPosition;

    public void reset() {
        active = false;
        currentPosition = -1;
        lastPosition = -1;
        firstPosition = -1;
        totalCount = -1;
        name.clear();
        value.clear();
        type.clear();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public String getName() {
        return name.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public String getValue() {
        return value.get();
    }

    public void setValue(String value) {
        this.value.set(value);
    }

    public String getType() {
        return type.get();
    }

    public void setType(String type) {
        this.type.set(type);
    }

    public long getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(long firstPosition) {
        this.firstPosition = firstPosition;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }
    /**
     * Object.clone copies fields shallowly, so the copy shares the three text buffers, and setName
     * on either one changes both.
     */
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }


}

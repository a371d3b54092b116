/*
 * Stack of path segments used to build slash-separated paths. Each level keeps a name, an index
 * that starts at 0 and is set or incremented by the caller, and a count of pushes at that depth
 * since the parent level was last popped. toPath renders named levels as /name and unnamed ones as
 * /[count]. The three arrays grow together by doubling from 16 slots.
 */
package NorriTix;

class PathStack
{
    private String[] names;
    private int[] indexes;
    private int[] counts;
    private int capacity;
    private int size;
    private int flag;

    public PathStack()
    {
        this.names = new String[16];
        this.indexes = new int[16];
        this.counts = new int[16];

        this.capacity = 16;
        this.size = 0;
        this.flag = 0;
    }

    public void push(String name)
    {
        if (this.size == this.capacity)
        {
            this.capacity *= 2;

            String[] newStack = new String[this.capacity];
            System.arraycopy(this.names, 0, newStack, 0, this.size);
            this.names = newStack;

            int[] newArr = new int[this.capacity];
            System.arraycopy(this.indexes, 0, newArr, 0, this.size);
            this.indexes = newArr;

            newArr = new int[this.capacity];
            System.arraycopy(this.counts, 0, newArr, 0, this.size);
            this.counts = newArr;
        }
        // The count is reset not here but when the parent level is popped. Example: push a, push
        // "", pop, push "" leaves counts[1] at 2, and toPath gives /a/[2].
        ++this.counts[this.size];
        this.names[this.size] = name;
        this.indexes[this.size] = 0;
        ++this.size;
    }

    public void pop()
    {
        // Clears the child count of the level being removed; when the stack is full that slot does
        // not exist and is skipped.
        if (this.size < this.capacity)
            this.counts[this.size] = 0;
        --this.size;
    }

    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    public int getFlag()
    {
        return this.flag;
    }

    public String peekName()
    {
        return this.names[(this.size - 1)];
    }

    public String getName(int index)
    {
        return this.names[index];
    }

    public void setTopIndex(int index)
    {
        this.indexes[(this.size - 1)] = index;
    }

    public int getIndexAt(int index)
    {
        return this.indexes[index];
    }

    public void incrementTopIndex()
    {
        this.indexes[this.size - 1] += 1;
    }

    public int depth()
    {
        return this.size;
    }

    public String toPath()
    {
        String text = "";
        for (int i = 0; i < this.size; ++i)
        {
            if (names[i].length() > 0)
                text = new StringBuilder().append(text).append("/").append(names[i]).toString();
            else text = new StringBuilder().append(text).append("/[").append(this.counts[i]).append("]").toString();
        }

        return text;
    }

}

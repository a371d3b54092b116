package NorriTix;

// Manages a memory buffer as size-classed free lists of 12-byte units.
class LzEncoder
{
    public static int FIRST_SIZE = 4;
    public static int SECOND_SIZE = 4;
    public static int THIRD_SIZE = 4;
    /**
     * (131 - 4 - 8 - 12) / 4 = 26 with integer division, which makes TOTAL_SIZE 38 free-list
     * classes.
     */
    public static int FOURTH_SIZE = (131 - 1*FIRST_SIZE - 2*SECOND_SIZE - 3*THIRD_SIZE) / 4;
    public static int ALIGN_SIZE = 12;
    public static int TOTAL_SIZE = FIRST_SIZE + SECOND_SIZE + THIRD_SIZE + FOURTH_SIZE;

    private int pending;
    public short[] lengths = new short[TOTAL_SIZE];
    /**
     * Maps a unit count minus one to a class index, so counts run from 1 to 128.
     */
    public short[] lookup = new short[128];
    public MemoryBuffer window;
    private CompressionModel owner;
    public long remaining;
    public MemoryPointer base;
    public MemoryPointer reserve;
    public MemoryPointer left;
    public MemoryPointer right;
    public MemoryNode[] slots = new MemoryNode[TOTAL_SIZE];

    public LzEncoder(CompressionModel owner)
    {
        pending = 0;
        this.owner = owner;
    }

    private void flushPending()
    {
        if (pending > 0)
        {
            pending = 0;
            if (window != null)
            {
                window = null;
            }
        }
    }

    // Converts a number of units into a byte count.
    private long repDistanceCost(int code)
    {
    	// 12 bytes per unit; for example, 5 units give 60 bytes, kept within 32 bits.
    	return ((((8 * code) & 0xFFFFFFFFL) + ((4 * code) & 0xFFFFFFFFL)) & 0xFFFFFFFFL);
    }

    // Returns the part of a larger block that exceeds the requested size to the free lists.
    private void splitBlock(MemoryPointer seg, int codeWithBase, int codeWithOffset)
    {
        // The leftover starts right after the requested number of units.
        int num = lengths[codeWithBase] - lengths[codeWithOffset];
        MemoryPointer obj1 = seg.copy();
        obj1.setAddress((int) (seg.getAddress() + repDistanceCost(lengths[codeWithOffset])));
        int n;
        // When no class holds exactly num units, the next lower class is filled first and the rest
        // goes into its own class.
        if (lengths[n = lookup[num - 1]] != num)
        {
            int num3 = lengths[--n];
            slots[n].insert(obj1, num3);
            obj1.move((int) repDistanceCost(num3));
            num -= num3;
        }
        slots[lookup[num - 1]].insert(obj1, num);
    }

    public long getUsedMemory()
    {
        // Starts from the buffer size, then subtracts the gap between left and right, the space
        // below reserve, and every unit on the free lists.
        long num = ((pending - (right.offset - left.offset)) - (reserve.offset - owner.window.offset));
        for (long i = 0; i < TOTAL_SIZE; i++ )
        {
            num -= (ALIGN_SIZE * lengths[(int)i]) * slots[(int)i].getValue();
        }
        return num;
    }

    // Merges adjacent free blocks and redistributes them over the free lists.
    private void fillTable()
    {
        MemoryBlock obj1 = window.getHead();

        // Marks left so the merge scan stops at the unused gap.
        if (left.getAddress() != right.getAddress())
        {
            left.setMarker('\0');
        }
        
        MemoryBlock obj3 = new MemoryBlock(obj1.memory, obj1.offset);
        obj3.setNextNode((MemoryNode) null);

        int num = 0;
        while (num < TOTAL_SIZE)
        {
            while (slots[num].hasItems())
            {
            	MemoryBlock obj2 = MemoryPointer.toBlock(slots[num].remove());
                // A size of 0 means the block was already merged into the block before it.
                if (obj2.getSize() == 0L)
                {
                    continue;
                }
                int pos = obj2.offset;
                while (true)
                {
                    int next = (int) (pos + (obj2.getSize() * 12L));
                    MemoryBlock obj4 = new MemoryBlock(obj2.memory, next);
                    // Low 16 bits all ones mark a free neighbour, which is absorbed while they
                    // continue.
                    if ((obj4.getStamp() & 65535L) == 65535L)
                    {
                        obj2.setSize(obj2.getSize() + obj4.getSize());
                        obj4.setSize(0L);
                    }
                    else
                    {
                        break;
                    }
                }
                obj3.linkNext(obj2);
                obj3 = new MemoryBlock(obj2.memory, obj2.offset);
            }
            num++;
        }
        
        while (obj1.hasNext())
        {
            MemoryBlock obj2 = MemoryPointer.toBlock(obj1.removeNext());
            int codeWithBase = (int)obj2.getSize();
            if (codeWithBase == 0)
            {
                continue;
            }
            // Merged runs longer than 128 units are cut into 128-unit pieces for the largest
            // class.
            while (codeWithBase > 128)
            {
                slots[TOTAL_SIZE - 1].insert(MemoryBlock.toPointer(obj2), 128);
                codeWithBase -= 128;
                obj2 = new MemoryBlock(obj2.memory, obj2.advance(128));
            }
            int n;
            if (lengths[n = lookup[codeWithBase - 1]] != codeWithBase)
            {
                int num5 = codeWithBase - lengths[--n];
                MemoryBlock obj6 = new MemoryBlock(obj2.memory, obj2.offset);
                obj6.advance(codeWithBase - num5);
                slots[num5 - 1].insert(MemoryNode.toPointer(obj6), num5);
            }
            slots[n].insert(MemoryNode.toPointer(obj2), lengths[n]);
        }
        // Allows 8192 failed searches before the lists are rebuilt again.
        remaining = 8192L;
    }

    public void initialize()
    {
        int i = 0;
        do
        {
            slots[i] = new MemoryNode();
            i++;
        } while (i < slots.length);
        // Free lists start empty. Units grow upward from left and single units are taken downward
        // from right.
        owner.window = base.copy();
        right = new MemoryPointer(window, base.getAddress() + pending);
        // For 1 MB: 12 * ((1048576/8/12)*7) = 12 * 76454 = 917448 bytes below right for reserve.
        int num2 = ALIGN_SIZE * ((pending / 8 / ALIGN_SIZE) * 7);
        reserve = new MemoryPointer(window, right.getAddress() - num2);
        left = reserve.copy();
        // 0 makes the first fallback rebuild the free lists.
        remaining = 0L;
    }

    // Allocates a buffer of the given number of megabytes unless one of that size exists.
    public boolean allocate(int defaultConfig2)
    {
    	// The argument is in megabytes; for example, 16 << 20 = 16777216 bytes.
    	int num = defaultConfig2 << 20;
        // An equal size keeps the current buffer and its contents. This method always returns
        // true.
        if (pending == num)
        {
            return true;
        }
        flushPending();
        window = new MemoryBuffer(num);
        base = new MemoryPointer(window, MemoryBuffer.START_OFFSET);
        pending = num;
        return true;
    }
    
    private MemoryPointer allocateFallback(int i)
    {
        int num = i;
        // Rebuilds the lists once the counter reaches zero, then retries the exact class.
        if (remaining == 0L)
        {
            fillTable();
            if (slots[num].hasItems())
            {
                return slots[num].remove();
            }
        }
        do
            num++;
        while ((num != TOTAL_SIZE) && !slots[num].hasItems());
        // No larger free block exists, so the space is carved downward from reserve if it stays
        // above the window start. Otherwise the result is null.
        if (num == TOTAL_SIZE)
        {
        	remaining -= 1L;
        	int code = (int) repDistanceCost(lengths[i]);
            if (reserve.getAddress() - owner.window.getAddress() > code)
            {
            	reserve.move(-code);
                return reserve.copy();
            }
            return null;
        }
        MemoryPointer obj1 = slots[num].remove();
        splitBlock(obj1, num, i);
        return obj1;
    }

    public MemoryPointer allocUnits(int num)
    {
    	short num2 = lookup[num - 1];
        if (slots[num2].hasItems())
        {
            return slots[num2].remove();
        }
        MemoryPointer obj1 = left.copy();
        left.move((int) repDistanceCost(lengths[num2]));
        // The bump is undone when it would cross right.
        if (left.getAddress() > right.getAddress())
        {
            left.move((int) -repDistanceCost(lengths[num2]));
            return allocateFallback(num2);
        }
        return obj1;
    }

    public MemoryPointer getNextLiteral()
    {
        if (right.getAddress() != left.getAddress())
        {
            // Takes one 12-byte unit from the top of the gap.
            right.move(-ALIGN_SIZE);
            return right.copy();
        }
        if (slots[0].hasItems())
        {
            return slots[0].remove();
        }
        return allocateFallback(0);
    }

    private void copyUnits(MemoryPointer to, MemoryPointer from, int num)
    {
        MemoryBuffer window = from.memory;
        int num2 = to.offset;
        int num3 = from.offset;
        // A do-while, so num must be at least 1.
        do
        {
        	window.writeUInt32(num2 + 0, window.readUInt32(num3 + 0));
            window.writeUInt32(num2 + 4, window.readUInt32(num3 + 4));
            window.writeUInt32(num2 + 8, window.readUInt32(num3 + 8));
            num2 += 12;
            num3 += 12;
        }
        while (--num != 0);
    }

    public MemoryPointer expandUnits(MemoryPointer data, int num)
    {
    	short num2 = lookup[num - 1];
        // When num and num + 1 share a class, the block already has room. num must stay below 128.
        if (num2 == lookup[num - 1 + 1])
        {
            return data;
        }
        
        MemoryPointer obj1 = allocUnits(num + 1);
        // On failure the result is null and data is left as it was.
        if (obj1 != null)
        {
            copyUnits(obj1, data, num);
            slots[num2].insert(data, num);
        }
        return obj1;
    }

    public MemoryPointer shrinkUnits(MemoryPointer seg, int arg1, int num)
    {
    	short num2 = lookup[arg1 - 1];
        short num3 = lookup[num - 1];
        // In the same class the block stays put. Otherwise it moves into a free smaller block or
        // gives up its tail in place.
        if (num2 == num3)
        {
            return seg;
        }
        if (slots[num3].hasItems())
        {
            MemoryPointer obj2 = slots[num3].remove();
            copyUnits(obj2, seg, num);
            slots[num2].insert(seg, lengths[num2]);
            return obj2;
        }
        splitBlock(seg, num2, num3);
        return seg;
    }

    public void freeUnits(MemoryPointer seg, int leng)
    {
    	short num = lookup[leng - 1];
        slots[num].insert(seg, lengths[num]);
    }

    public void freeSingleUnit(MemoryPointer seg)
    {
        // A unit at reserve is not listed; it is stamped free and reserve steps up past it.
        if (seg.offset != reserve.offset)
        {
            slots[0].insert(seg, 1);
        }
        else
        {
            seg.memory.writeUInt32(seg.offset, 0xFFFFFFFFL);
            reserve.move(ALIGN_SIZE);
        }
    }

    // Releases the marked blocks at the reserve pointer and drops them from the free lists.
    public void releaseMarkedBlocks()
    {
        // Counts released blocks per class so the second pass unlinks exactly that many list
        // entries.
        int[] numArray = new int[TOTAL_SIZE];
        MemoryNode obj3;
        while (((obj3 = MemoryPointer.toNode(reserve.copy())).getValue() & 65535L) == 65535L)
        {
        	MemoryBlock obj1 = MemoryPointer.toBlock(MemoryNode.toPointer(obj3));
            MemoryBlock obj2 = new MemoryBlock(obj1.memory, obj1.offset);
            obj2.advance((int)obj2.getSize());
            reserve.setAddress(obj2.offset);
            numArray[(int)lookup[(int)(obj1.getSize() - 1L)]] += 1;
            obj1.setStamp(0L);
        }
        
        int num = 0;
        do
        {
            obj3 = slots[num];
            while (numArray[num] != 0)
            {
                while (obj3.getNext().getValue() == 0L)
                {
                    obj3.unlink();
                    slots[num].setValue(slots[num].getValue() - 1L);
                    if (--(numArray[num]) == 0)
                    {
                        break;
                    }
                }
                obj3 = obj3.getNext();
            }
            num++;
        }
        while (num < TOTAL_SIZE);
    }

    public MemoryPointer moveUnitsDown(MemoryPointer arg1, int num)
    {
    	short num2 = lookup[num - 1];
        // The block stays where it is when it lies more than 16384 bytes past reserve or past the
        // head of its class's free list.
        if ((arg1.offset > (reserve.offset + 16384)) || (arg1.offset > slots[num2].getNext().offset))
        {
            return arg1;
        }
        MemoryPointer obj1 = slots[num2].remove();
        copyUnits(obj1, arg1, num);
        short num3 = lengths[num2];
        // A block sitting at reserve is given back by moving reserve up, not by listing it.
        if (arg1.offset != reserve.offset)
        {
            slots[num2].insert(arg1, num3);
        }
        else
        {
            reserve.move((int) repDistanceCost(num3));
        }
        return obj1;
    }
}

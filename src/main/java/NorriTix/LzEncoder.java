/*
 * Hands out and reclaims blocks of 12-byte units inside one MemoryBuffer, sorted into TOTAL_SIZE
 * size classes. allocate creates the buffer, and initialize must follow it to set the pointers.
 * allocUnits tries the class's free list first, then carves upward from left; getNextLiteral
 * carves single units downward from right. When that gap runs out, allocateFallback merges free
 * blocks with fillTable, splits a larger free block with splitBlock, or takes space below reserve.
 */
package NorriTix;

// Manages a memory buffer as size-classed free lists of 12-byte units.
class LzEncoder
{
    public static int FIRST_SIZE = 4;
    public static int SECOND_SIZE = 4;
    public static int THIRD_SIZE = 4;
    /**
     * With integer division this is 107 / 4 = 26, so TOTAL_SIZE is 4 + 4 + 4 + 26 = 38 classes.
     */
    public static int FOURTH_SIZE = (131 - 1*FIRST_SIZE - 2*SECOND_SIZE - 3*THIRD_SIZE) / 4;
    public static int ALIGN_SIZE = 12;
    public static int TOTAL_SIZE = FIRST_SIZE + SECOND_SIZE + THIRD_SIZE + FOURTH_SIZE;

    /**
     * Size of the current buffer in bytes, set by allocate and zeroed by flushPending.
     */
    private int pending;
    /**
     * lengths[c] is the unit count of class c, and lookup[u - 1] is the class used for u units;
     * the size calculations here go through these two tables.
     */
    public short[] lengths = new short[TOTAL_SIZE];
    public short[] lookup = new short[128];
    public MemoryBuffer window;
    private CompressionModel owner;
    /**
     * Counts down the fallback searches that found no larger free block. At zero, the next
     * allocateFallback runs fillTable, which resets it to 8192.
     */
    public long remaining;
    public MemoryPointer base;
    /**
     * reserve moves down toward owner.window as fallback allocations take space below it. It moves
     * up when freeSingleUnit, moveUnitsDown or releaseMarkedBlocks give back space at its address.
     */
    public MemoryPointer reserve;
    /**
     * left and right bound the unused gap: multi-unit blocks are taken upward from left and single
     * units downward from right.
     */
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
    	// Masking keeps the sum within 32 bits; the result is 12 * code, so 3 units give 36 bytes.
    	return ((((8 * code) & 0xFFFFFFFFL) + ((4 * code) & 0xFFFFFFFFL)) & 0xFFFFFFFFL);
    }

    // Returns the part of a larger block that exceeds the requested size to the free lists.
    private void splitBlock(MemoryPointer seg, int codeWithBase, int codeWithOffset)
    {
        // For example, taking 2 units from a 7-unit block leaves 5 units that start 24 bytes into
        // it.
        int leftover = lengths[codeWithBase] - lengths[codeWithOffset];
        MemoryPointer tail = seg.copy();
        tail.setAddress((int) (seg.getAddress() + repDistanceCost(lengths[codeWithOffset])));
        int n;
        // When no class holds exactly leftover units, the next lower class is filled first and the rest
        // goes into its own class.
        if (lengths[n = lookup[leftover - 1]] != leftover)
        {
            int lowerUnits = lengths[--n];
            slots[n].insert(tail, lowerUnits);
            tail.move((int) repDistanceCost(lowerUnits));
            leftover -= lowerUnits;
        }
        slots[lookup[leftover - 1]].insert(tail, leftover);
    }

    public long getUsedMemory()
    {
        // Starts from the buffer size and subtracts the unused gap between left and right, the
        // room below reserve, and, in the loop, each free list's block count times 12 times its
        // class's unit count.
        long used = ((pending - (right.offset - left.offset)) - (reserve.offset - owner.window.offset));
        for (long i = 0; i < TOTAL_SIZE; i++ )
        {
            used -= (ALIGN_SIZE * lengths[(int)i]) * slots[(int)i].getValue();
        }
        return used;
    }

    // Merges adjacent free blocks and redistributes them over the free lists.
    private void fillTable()
    {
        MemoryBlock head = window.getHead();

        if (left.getAddress() != right.getAddress())
        {
            left.setMarker('\0');
        }
        
        // First pass: empties every free list into one chain starting at head. Each block is
        // merged with following neighbours whose stamp has all low 16 bits set, and those
        // neighbours' sizes are zeroed.
        MemoryBlock tail = new MemoryBlock(head.memory, head.offset);
        tail.setNextNode((MemoryNode) null);

        int index = 0;
        while (index < TOTAL_SIZE)
        {
            while (slots[index].hasItems())
            {
            	MemoryBlock block = MemoryPointer.toBlock(slots[index].remove());
                // Zero-size blocks were absorbed by an earlier merge and are dropped.
                if (block.getSize() == 0L)
                {
                    continue;
                }
                int pos = block.offset;
                while (true)
                {
                    int next = (int) (pos + (block.getSize() * 12L));
                    MemoryBlock neighbour = new MemoryBlock(block.memory, next);
                    if ((neighbour.getStamp() & 65535L) == 65535L)
                    {
                        block.setSize(block.getSize() + neighbour.getSize());
                        neighbour.setSize(0L);
                    }
                    else
                    {
                        break;
                    }
                }
                tail.linkNext(block);
                tail = new MemoryBlock(block.memory, block.offset);
            }
            index++;
        }
        
        while (head.hasNext())
        {
            MemoryBlock block = MemoryPointer.toBlock(head.removeNext());
            int codeWithBase = (int)block.getSize();
            if (codeWithBase == 0)
            {
                continue;
            }
            // Blocks over 128 units are cut into 128-unit pieces for the last class; for example,
            // 300 units yield two pieces and a 44-unit remainder.
            while (codeWithBase > 128)
            {
                slots[TOTAL_SIZE - 1].insert(MemoryBlock.toPointer(block), 128);
                codeWithBase -= 128;
                block = new MemoryBlock(block.memory, block.advance(128));
            }
            int n;
            // A remainder with no exact class is filed under the next lower class, and the excess
            // goes to the list at index excess - 1.
            if (lengths[n = lookup[codeWithBase - 1]] != codeWithBase)
            {
                int excess = codeWithBase - lengths[--n];
                MemoryBlock excessBlock = new MemoryBlock(block.memory, block.offset);
                excessBlock.advance(codeWithBase - excess);
                slots[excess - 1].insert(MemoryNode.toPointer(excessBlock), excess);
            }
            slots[n].insert(MemoryNode.toPointer(block), lengths[n]);
        }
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
        // Requires allocate first, since base, window and pending come from it.
        owner.window = base.copy();
        right = new MemoryPointer(window, base.getAddress() + pending);
        // reserve and left start seven eighths of the buffer, in whole units, below right; the gap
        // gets that share and the space below reserve gets the rest. For 1 MB: 1048576 / 8 / 12 =
        // 10922, times 7 is 76454 units, or 917448 bytes.
        int reserveSize = ALIGN_SIZE * ((pending / 8 / ALIGN_SIZE) * 7);
        reserve = new MemoryPointer(window, right.getAddress() - reserveSize);
        left = reserve.copy();
        // Zero makes the first fallback call run fillTable.
        remaining = 0L;
    }

    // Allocates a buffer of the given number of megabytes unless one of that size exists.
    public boolean allocate(int megabytes)
    {
    	// Shifting by 20 converts megabytes to bytes: 1 gives 1048576.
    	int size = megabytes << 20;
        // A buffer of the same size is kept as is, together with its pointers.
        if (pending == size)
        {
            return true;
        }
        flushPending();
        window = new MemoryBuffer(size);
        base = new MemoryPointer(window, MemoryBuffer.START_OFFSET);
        pending = size;
        return true;
    }
    
    /**
     * i is a class index, not a unit count.
     */
    private MemoryPointer allocateFallback(int i)
    {
        int index = i;
        if (remaining == 0L)
        {
            fillTable();
            if (slots[index].hasItems())
            {
                return slots[index].remove();
            }
        }
        do
            index++;
        while ((index != TOTAL_SIZE) && !slots[index].hasItems());
        if (index == TOTAL_SIZE)
        {
        	remaining -= 1L;
        	int code = (int) repDistanceCost(lengths[i]);
            // Space below reserve is used only while more than the block's bytes remain above
            // owner.window; otherwise null is returned.
            if (reserve.getAddress() - owner.window.getAddress() > code)
            {
            	reserve.move(-code);
                return reserve.copy();
            }
            return null;
        }
        MemoryPointer block = slots[index].remove();
        splitBlock(block, index, i);
        return block;
    }

    public MemoryPointer allocUnits(int units)
    {
    	// units must be 1 to 128 to index lookup.
    	short index = lookup[units - 1];
        if (slots[index].hasItems())
        {
            return slots[index].remove();
        }
        MemoryPointer block = left.copy();
        left.move((int) repDistanceCost(lengths[index]));
        // The step is undone, so left never stays past right.
        if (left.getAddress() > right.getAddress())
        {
            left.move((int) -repDistanceCost(lengths[index]));
            return allocateFallback(index);
        }
        return block;
    }

    public MemoryPointer getNextLiteral()
    {
        if (right.getAddress() != left.getAddress())
        {
            right.move(-ALIGN_SIZE);
            return right.copy();
        }
        if (slots[0].hasItems())
        {
            return slots[0].remove();
        }
        return allocateFallback(0);
    }

    private void copyUnits(MemoryPointer to, MemoryPointer from, int units)
    {
        MemoryBuffer window = from.memory;
        int toOffset = to.offset;
        int fromOffset = from.offset;
        // A do-while, so units must be at least 1.
        do
        {
        	window.writeUInt32(toOffset + 0, window.readUInt32(fromOffset + 0));
            window.writeUInt32(toOffset + 4, window.readUInt32(fromOffset + 4));
            window.writeUInt32(toOffset + 8, window.readUInt32(fromOffset + 8));
            toOffset += 12;
            fromOffset += 12;
        }
        while (--units != 0);
    }

    public MemoryPointer expandUnits(MemoryPointer data, int units)
    {
    	short index = lookup[units - 1];
        // When units and units + 1 share a class, the block already has room. units must stay below 128.
        if (index == lookup[units - 1 + 1])
        {
            return data;
        }
        
        MemoryPointer block = allocUnits(units + 1);
        // A null from allocUnits leaves data in place and is returned to the caller.
        if (block != null)
        {
            copyUnits(block, data, units);
            slots[index].insert(data, units);
        }
        return block;
    }

    public MemoryPointer shrinkUnits(MemoryPointer seg, int oldUnits, int newUnits)
    {
    	short oldIndex = lookup[oldUnits - 1];
        short newIndex = lookup[newUnits - 1];
        if (oldIndex == newIndex)
        {
            return seg;
        }
        // A free block of the smaller class is used when one is present, and the old block is
        // freed whole. Otherwise the excess is split off in place.
        if (slots[newIndex].hasItems())
        {
            MemoryPointer block = slots[newIndex].remove();
            copyUnits(block, seg, newUnits);
            slots[oldIndex].insert(seg, lengths[oldIndex]);
            return block;
        }
        splitBlock(seg, oldIndex, newIndex);
        return seg;
    }

    public void freeUnits(MemoryPointer seg, int leng)
    {
    	short index = lookup[leng - 1];
        slots[index].insert(seg, lengths[index]);
    }

    public void freeSingleUnit(MemoryPointer seg)
    {
        // A unit sitting exactly at reserve is marked all-ones and absorbed by moving reserve up
        // one unit instead of being listed.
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
        int[] counts = new int[TOTAL_SIZE];
        MemoryNode node;
        // Walks upward from reserve over blocks whose value has all low 16 bits set, counting them
        // per class and clearing their stamp.
        while (((node = MemoryPointer.toNode(reserve.copy())).getValue() & 65535L) == 65535L)
        {
        	MemoryBlock block = MemoryPointer.toBlock(MemoryNode.toPointer(node));
            MemoryBlock nextBlock = new MemoryBlock(block.memory, block.offset);
            nextBlock.advance((int)nextBlock.getSize());
            reserve.setAddress(nextBlock.offset);
            counts[(int)lookup[(int)(block.getSize() - 1L)]] += 1;
            block.setStamp(0L);
        }
        
        // Then unlinks, per class, as many list entries whose next node reads zero as were
        // counted, decrementing the list's stored count each time.
        int index = 0;
        do
        {
            node = slots[index];
            while (counts[index] != 0)
            {
                while (node.getNext().getValue() == 0L)
                {
                    node.unlink();
                    slots[index].setValue(slots[index].getValue() - 1L);
                    if (--(counts[index]) == 0)
                    {
                        break;
                    }
                }
                node = node.getNext();
            }
            index++;
        }
        while (index < TOTAL_SIZE);
    }

    public MemoryPointer moveUnitsDown(MemoryPointer seg, int units)
    {
    	short index = lookup[units - 1];
        // Moves the data into the first free block of its class only when seg lies at or below
        // that block and within 16384 bytes above reserve.
        if ((seg.offset > (reserve.offset + 16384)) || (seg.offset > slots[index].getNext().offset))
        {
            return seg;
        }
        MemoryPointer block = slots[index].remove();
        copyUnits(block, seg, units);
        short classUnits = lengths[index];
        // Space freed at reserve is absorbed by raising reserve rather than being listed.
        if (seg.offset != reserve.offset)
        {
            slots[index].insert(seg, classUnits);
        }
        else
        {
            reserve.move((int) repDistanceCost(classUnits));
        }
        return block;
    }
}

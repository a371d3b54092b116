package NorriTix;

/**
 * Simple minimum heap of weighted nodes.
 */
class MinHeap {

    /**
     * Sentinel weight for missing children. Real weights must stay below it so that a missing
     * child is never chosen as smallest.
     */
    public static int infinityWeight = 50000000;

    // priority array
    HeapNode[] nodes;

    // number of elements actually in the array
    public int size = 0;

    /**
     * Restores the heap property below the given index.
     * 
     * @param i heap index
     */
    private void siftDown(final int i) {
        // get children: set to infinity if beyond the heap size
        final int right = (2 * i + 2) < this.size ? this.nodes[2 * i + 2].weight : infinityWeight;

        // Children of i sit at 2i+1 and 2i+2: for i = 1 these are 3 and 4.
        final int left = (2 * i + 1) < this.size ? this.nodes[2 * i + 1].weight : infinityWeight;

        // set smallest - start with the parent
        int smallest = i;
        // Strict less-than, so on equal weights the parent stays and no swap happens.
        if (left < this.nodes[i].weight) {
            smallest = 2 * i + 1;
        }

        // choose right if it is smaller
        if (right < this.nodes[smallest].weight) {
            smallest = 2 * i + 2;
        }

        // we are done if the smallest node
        // is the parent node
        if (smallest != i) {
            final HeapNode temp = this.nodes[i];

            // swap two array elements
            this.nodes[i] = this.nodes[smallest];
            this.nodes[smallest] = temp;

            // and recurse on this node
            siftDown(smallest);
        }
    }

    /**
     * Builds the heap from the non-zero frequencies.
     * 
     * @param freqs symbol frequencies
     * @param alphSize capacity of the heap
     * @throws ArchiveException
     */
    public MinHeap(final short[] freqs, final int alphSize) throws ArchiveException {

        // start clean
        this.nodes = new HeapNode[alphSize];

        // clean
        this.size = 0;

        // put in the elements
        for (int i = 0; i < freqs.length; i++) {

            // skip zeros
            if (freqs[i] != 0) {
                // Each node keeps its symbol index i. Zero frequencies are skipped, so alphSize
                // must be at least the number of non-zero frequencies.
                this.nodes[this.size++] = new HeapNode(freqs[i], i);
            }
        }

        // check size
        if (this.size < 2) {

            // minimum size for the heap
            throw new ArchiveException(132, "Trivial heap exception.");
        }

        // in-place build heap with Floyd's algorithm
        for (int i = this.size / 2 - 1; i >= 0; i--) {
            // Starts at the last node that has children: with size 5, nodes 1 then 0 are sifted.
            siftDown(i);
        }
    }

    /**
     * Convenience method to get the minimum node on the heap.
     * 
     * @return the node with the minimum weight
     * @throws ArchiveException
     */
    public HeapNode extractMin() throws ArchiveException {
        // The last node moves to the root and sifts down. When one node remains, size drops to 0
        // and the sentinel children end the sift at once.
        if (this.size < 1) {
            throw new ArchiveException(199, "extract attempted of empty heap");
        }

        // fetch first in line
        final HeapNode min = this.nodes[0];

        // move the last element to the front
        this.nodes[0] = this.nodes[this.size - 1];

        // mark previous bottom as empty
        this.size--;

        // restore heap property with a trickle down
        siftDown(0);

        // return what was originally the heap root
        return min;
    }

    public void insert(final HeapNode node) throws ArchiveException {
        // Capacity is fixed at alphSize; the array never grows.
        if (this.size == this.nodes.length) {
            throw new ArchiveException(199, "heap too large");
        }

        // grow the heap
        this.size++;

        // Sift up from the new slot. The parent of i is (i - 1) / 2, so 4 has parent 1. Heavier
        // parents move down into the hole, and the node is written once at the end.
        int i = this.size - 1;

        // while we have not exceeded the tree and are less than parent
        while (i > 0 && this.nodes[(i - 1) / 2].weight > node.weight) {
            this.nodes[i] = this.nodes[(i - 1) / 2];
            i = (i - 1) / 2;
        }

        // finally slot it in
        this.nodes[i] = node;
    }
}

package NorriTix;

import java.util.Random;

/**
 * An implementation of the Count-Min Sketch.
 */
public class CountMinSketch
{
    private int depth;
    private int width;
    private int[][] table;
    private long[] hashA;
    private long[] hashB;
    private HashFunction stringHasher;
    private int hashSeed;

    static final int PRIME = 2147483647; // The prime 2^31 - 1

    /**
     * Class constructor; initialize structure sizes based on desired
     * precision and probability.
     *
     * Set w = ceil(exp(1) / epsilon), d = ceil(ln(1 / delta)),
     * table[d][w]
     *
     * @param delta Sets depth: d = ceil(ln(1 / delta)), the probability of an estimate being wrong
     * @param epsilon Determines width: w = ceil(exp(1) / epsilon), precision of the estimates
     */
    public CountMinSketch(double delta, double epsilon)
    {
        // epsilon 0.01 gives width 272, and delta 0.01 gives depth 5. A delta of 1 or more gives
        // depth 0. depth must be set before initHashes, which sizes the hash arrays from it.
        width = (int)Math.ceil(Math.exp(1) / epsilon);
        depth = (int)Math.ceil(Math.log(1 / delta));
        initHashes();
        stringHasher = new HashFunction();
        table = new int[depth][width];
    }

    /**
     * Add one occurrence of s to the sketch
     * @param s
     */
    public void add(String s)
    {
        // All rows share one string hash, and each row spreads it with its own a and b.
        int hash = Math.abs(hashString(s) % PRIME);

        int elemRow = 0;
        for(int row = 0; row < depth; row++)
        {
            // Get column position
            elemRow = rowIndex(row, hash);

            // Increment counter
            table[row][elemRow]++;
        }


    }

    /**
     * Estimate the number of occurrences of input string.
     * @param s
     * @return the smallest counter for s over all rows
     */
    public int estimate(String s)
    {
        // A row can only overcount through collisions, so the smallest counter is the estimate.
        // With depth 0 this returns Integer.MAX_VALUE.
        int min = Integer.MAX_VALUE;
        int hash = Math.abs(hashString(s) % PRIME);
        int elemRow;

        for(int row = 0; row < depth; row++)
        {
            elemRow = rowIndex(row, hash);
            min = Math.min(table[row][elemRow], min);
        }

        return min;
    }

    private int hashString(String s)
    {
        return stringHasher.hash(s, hashSeed);
    }

    // Find the hash table column index for the specified key in a row
    private int rowIndex(int row, int key)
    {
        // hashA and key are both below 2^31, so their product fits in a long before the modulo.
        return (int) (((hashA[row] * key + hashB[row]) % PRIME) % width);
    }

    /**
     * Initialise the hash functions used to hash items.
     */
    private void initHashes()
    {
        hashA = new long[depth];
        hashB = new long[depth];
        // Hashes are drawn at random for each instance, so the counters of two sketches do not
        // line up by position.
        Random rand = new Random();

        hashSeed = rand.nextInt(Integer.MAX_VALUE);

        int i = 0;
        while (i < depth)
        {
            hashA[i] = (long) (rand.nextDouble() * ((long)PRIME - 1));
            hashB[i] = (long) (rand.nextDouble() * ((long)PRIME - 1));
            i++;
        }
    }
}

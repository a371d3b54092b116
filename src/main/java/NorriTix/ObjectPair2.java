/*
 * Passes both objects to KeyedCipherBase with a fixed third argument of 0.
 */
package NorriTix;

public class ObjectPair2 extends KeyedCipherBase
{
    public ObjectPair2(Object s1, Object s2)
    {
        super(s1, s2, 0);
    }
}

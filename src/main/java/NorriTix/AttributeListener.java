/*
 * Receives a name and named attributes, each attribute paired with a Handler.
 */
package NorriTix;

interface AttributeListener
{
    public void onName(String name);

    public void onAttribute(String name, Handler handle);
}

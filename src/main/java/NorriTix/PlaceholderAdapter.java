/*
 * Declares an adapter that adds nothing to AdapterBase.
 */
package NorriTix;

class PlaceholderAdapter extends AdapterBase
{

}

/*
 * Cursor contract that adds a readiness check, a reset and access to the current row.
 */
package NorriTix;

interface CursorState extends CursorBase
{
   public boolean isReady();
   public void reset();
   public CursorRow current();
}

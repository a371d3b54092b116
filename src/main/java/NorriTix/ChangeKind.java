/*
 * Lists three kinds of change: add, remove and star.
 */
package NorriTix;

enum ChangeKind
{
   ADD, REMOVE, STAR;
}

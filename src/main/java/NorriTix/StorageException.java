/*
 * A checked exception type with no members beyond those of Exception.
 */
package NorriTix;

public class StorageException extends Exception
{

}

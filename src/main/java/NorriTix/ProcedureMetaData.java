/*
 * Subclass of BaseMetaData that declares no members of its own.
 */
package NorriTix;

public class ProcedureMetaData extends BaseMetaData {

}

package NorriTix;

/**
 * The base of a metadata holder (ProcedureMetaData); the fragment calls no member of it.
 */
public abstract class BaseMetaData {
}

package NorriTix;

/**
 * What an ALTER TABLE statement does to the table.
 */
public abstract class DdlAction {
}

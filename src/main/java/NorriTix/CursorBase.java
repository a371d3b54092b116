package NorriTix;

/**
 * A cursor over rows; CursorState is one that tells its state.
 */
interface CursorBase {
}

package NorriTix;

/**
 * What a handler offers beyond the calls every handler answers; a handler with nothing more gives
 * none (Handler.getExtension).
 */
public interface HandlerExtension {
}

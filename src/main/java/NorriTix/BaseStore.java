/*
 * Concrete store type that adds nothing to AbstractStore.
 */
package NorriTix;

class BaseStore extends AbstractStore {

}

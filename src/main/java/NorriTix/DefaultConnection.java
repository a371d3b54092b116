/*
 * Connection class whose no-argument constructor passes j to AbstractConnection's constructor.
 */
package NorriTix;

class DefaultConnection extends AbstractConnection {
    public DefaultConnection(){
        super(j);
    }
}

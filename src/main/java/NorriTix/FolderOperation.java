/*
 * Creates an OperationBase of DEFAULT_KIND and adds nothing else.
 */
package NorriTix;

class FolderOperation extends OperationBase {
    public FolderOperation() {
        super(DEFAULT_KIND);
    }
}

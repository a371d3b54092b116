package NorriTix;

class SharePointBaseOperation extends OperationBase {
}

/*
 * Provider that adds nothing to ProviderBase.
 */
package NorriTix;

public class SharePointAdapter extends ProviderBase {
}

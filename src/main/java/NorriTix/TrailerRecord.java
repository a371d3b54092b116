package NorriTix;

/**
 * SignedData's signer infos (see SignerInfoSet).
 */
class TrailerRecord extends SignerInfoSet {
}

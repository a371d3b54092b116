package NorriTix;

/**
 * PKCS#7's SignedData (see PipelineDecoder), its certificates as certificates.
 */
class SignedData extends PipelineDecoder {
  final ThumbRecord certificates = originField;
}

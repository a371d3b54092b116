/*
 * Carries state for a digest authentication exchange across calls. processChallenge is called once
 * per server message: the first call stores realm, nonce, qop, algorithm and charset and may
 * generate a cnonce, and the second stores rspauth. buildResponse then hashes the stored values
 * into a response line. All encoding and hashing go through one shared static EncodingEngine,
 * locked for each operation because its format and input are set before each run. When
 * transferEncoding is not -1, challenges are decoded and responses encoded with that format.
 */
package NorriTix;

import java.util.Vector;

/**
 * Client side of the digest authentication exchange: reads the server challenges and builds the
 * response string.
 */
class DigestAuthHandler
  extends BaseEncoder
{
  private int step = 1;
  private String action = "AUTHENTICATE";
  private String digestUri = "";
  private String realm = "";
  private String nonce = "";
  private String opaque = "";
  private String algorithm = "MD5";
  private String qop = "";
  private String cnonce = "";
  private String charset = "utf-8";
  private int nonceCount = 1;
  /**
   * Sent in place of a body hash when qop is auth-int or auth-conf.
   */
  private String entityBodyHash = "00000000000000000000000000000000";
  private String rspAuth = "";
  private static EncodingEngine engine = null;
  private static final byte[] COLON = (new byte[] {
      58
    }
  );
  
  static {
    engine = new EncodingEngine(null, new Object());
    engine.setValidate(false);
  }

    private static String decodeText(int format, String text, String textCharset)
  {
    return decodeToString(format, ByteUtils.getBytes(text, textCharset), textCharset);
  }

    private static String decodeToString(int format, byte data[], String textCharset)
  {
    return ByteUtils.newString(decode(format, data), textCharset);
  }

    private static byte[] decode(int format, byte data[])
  {
    byte result[];
    // The engine is static and shared by all instances; the lock keeps the format, input, run and
    // result steps of one thread from interleaving with another's.
    synchronized(engine) {
      engine.setFormat(format);
      engine.setEncodedInput(data);
      engine.decode();
      result = engine.getDecoded();
    }
    return result;
  }

    private static String encodeToString(int format, byte data[], String textCharset)
  {
    return ByteUtils.newString(encode(format, data), textCharset);
  }

    private static byte[] encode(int format, byte data[])
  {
    byte result[];
    synchronized(engine){
      engine.setFormat(format);
      engine.setDecodedInput(data);
      engine.encode();
      result = engine.getEncoded();
    }
    return result;
  }

  private static byte[] toHex(byte data[])
  {
    return encode(8, data);
  }

  private static byte[] digest(int format, byte data[])
  {
    return encode(format, data);
  }

  public String getRspAuth()
  {
    return rspAuth;
  }

  public void setCnonce(String value)
  {
    cnonce = value;
    // A new cnonce restarts the nonce count, so the next response sends count 1.
    nonceCount = 1;
  }

  public void setDigestUri(String value)
  {
    digestUri = value;
  }

  public void processChallenge(String challenge)
  {
    if( challenge.length() == 0 )
      return;
    if( transferEncoding != -1 )
      challenge = decodeText(transferEncoding, challenge, charset);
    Vector vector = HeaderField.parseAll(challenge, ',');
    // step counts processed challenges: 1 reads the challenge parameters, 2 reads rspauth, and
    // later calls only increment it.
    if( step == 1 ) {
      charset = HeaderField.findValue(vector, "charset");
      if( charset.length() == 0 )
        charset = "utf-8";
      qop = HeaderField.findValue(vector, "qop");
      algorithm = HeaderField.findValue(vector, "algorithm");
      if( algorithm.length() == 0 )
        algorithm = "MD5";
      realm = HeaderField.findValue(vector, "realm");
      nonce = HeaderField.findValue(vector, "nonce");
      opaque = HeaderField.findValue(vector, "opaque");
      // Keeps the first offered option that is auth or auth-int. For "auth-conf,auth" qop becomes
      // "auth", and an offer with neither leaves qop empty.
      if( qop.length() > 0 ) {
        String qopList = qop;
        qop = "";
        String options[] = StringUtils.split(qopList, true, ",");
        for(int j = 0; j < options.length; j++){
          if( options[j].equals("auth") || options[j].equals("auth-int") ) {
            qop = options[j];
            break;
          }
        }
      }
      if( qop.length() == 0 && algorithm.toLowerCase().startsWith("md5") )
        qop = "auth";
      // A cnonce starting with "*" was set by the caller and is kept as is. Otherwise one is
      // generated by digesting the challenge values together with the current time.
      if( qop.length() > 0 && !cnonce.startsWith("*") ) {
        ByteBuilder builder = new ByteBuilder();
        builder.setCharset(charset);
        builder.appendText(qop);
        builder.appendText(algorithm);
        builder.appendText(realm);
        builder.appendText(nonce);
        builder.appendText(opaque);
        builder.appendNumber(System.currentTimeMillis());
        setCnonce(encodeToString(1, digest(6, builder.toByteArray()), charset));
      }
    } else if( step == 2 ) {
      rspAuth = HeaderField.findValue(vector, "rspauth");
    }
    step++;
  }

  public String buildResponse(String user, String password, String authzid)
  {
    String cnonceValue = cnonce;
    if( cnonceValue.startsWith("*") )
      cnonceValue = cnonceValue.substring(1);
    // The post-increment sends the current count and advances it for the next response on the same
    // cnonce.
    byte nonceCountHex[] = encode(8, ByteUtils.toBytes((long) nonceCount++, 4));
    int digestFormat = -1;
    // Only algorithm names starting with MD5 set a digest format; any other algorithm passes -1 to
    // digest.
    if( algorithm.toUpperCase().startsWith("MD5") )
      digestFormat = 6;
    ByteBuilder builder = new ByteBuilder();
    builder.setCharset(charset);
    builder.appendText(user);
    builder.appendBytes(COLON);
    builder.appendText(realm);
    builder.appendBytes(COLON);
    builder.appendText(password);
    // For md5-sess the user:realm:password digest is kept as raw digest bytes rather than toHex
    // output. Nonce, cnonce and any authzid are then appended to it.
    if( algorithm.equalsIgnoreCase("md5-sess") ) {
      builder.setBytes(digest(digestFormat, builder.toByteArray()));
      builder.appendBytes(COLON);
      builder.appendText(nonce);
      builder.appendBytes(COLON);
      builder.appendText(cnonceValue);
      if( authzid != null && authzid.length() > 0 ) {
        builder.appendBytes(COLON);
        builder.appendText(authzid);
      }
    }
    byte credentials[] = builder.toByteArray();
    builder.setText(action);
    builder.appendBytes(COLON);
    builder.appendText(digestUri);
    if( qop.equalsIgnoreCase("auth-int") || qop.equalsIgnoreCase("auth-conf") ) {
      builder.appendBytes(COLON);
      builder.appendText(entityBodyHash);
    }
    byte request[] = builder.toByteArray();
    // The response is toHex(digest(X)), where X is
    // toHex(digest(credentials)):nonce:nc:cnonce:qop:toHex(digest(request)). The header below must
    // therefore send these same nonce, nc, cnonce and qop values.
    builder.setBytes(toHex(digest(digestFormat, credentials)));
    builder.appendBytes(COLON);
    builder.appendText(nonce);
    builder.appendBytes(COLON);
    builder.appendBytes(nonceCountHex);
    builder.appendBytes(COLON);
    builder.appendText(cnonceValue);
    builder.appendBytes(COLON);
    builder.appendText(qop);
    builder.appendBytes(COLON);
    builder.appendBytes(toHex(digest(digestFormat, request)));
    byte response[] = toHex(digest(digestFormat, builder.toByteArray()));
    builder.setText("username=\"" + user + "\"");
    builder.appendText(",realm=\"" + realm + "\"");
    builder.appendText(",nonce=\"" + nonce + "\"");
    builder.appendText(",cnonce=\"" + cnonceValue + "\"");
    builder.appendText(",nc=").appendBytes(nonceCountHex);
    if( qop.length() > 0 )
      builder.appendText(",qop=" + qop);
    if( digestUri.length() > 0 )
      builder.appendText(",digest-uri=\"" + digestUri + "\"");
    builder.appendText(",response=").appendBytes(response);
    builder.appendText(",charset=" + charset);
    // The transfer encoding is applied to the whole header line, after every field including
    // charset has been appended.
    if( transferEncoding != -1 )
      builder.setBytes(encode(transferEncoding, builder.toByteArray()));
    return builder.toString();
  }
}

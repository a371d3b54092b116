package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * ChaCha20 and Poly1305 against the test vectors of RFC 8439 (sections 2.4.2 and 2.5.2), and
 * SSH's chacha20-poly1305 packets of PacketCipher against Bouncy Castle's ChaCha and Poly1305.
 */
class StreamCiphersTest {
  static byte[] unhex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }

  @Test
  void chacha20AndPoly1305() throws Exception {
    byte[] key = new byte[32];
    for (int i = 0; i < 32; i++) {
      key[i] = (byte) i;
    }
    byte[] text = ("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future, sunscreen would be it.").getBytes(StandardCharsets.US_ASCII);
    int[] state = new int[16];
    ChaCha20.initState(state, key, unhex("000000000000004a00000000"), 1);
    // in two calls: the second goes on from byte 50 of the key stream's block
    byte[] first = java.util.Arrays.copyOfRange(text, 0, 50);
    byte[] rest = java.util.Arrays.copyOfRange(text, 50, text.length);
    int[] block = new int[16];
    byte[] stream = new byte[64];
    ChaCha20.crypt(first, state, block, stream, 0);
    ChaCha20.crypt(rest, state, block, stream, 50);
    assertEquals("6e2e359a2568f98041ba0728dd0d6981e97e7aec1d4360c20a27afccfd9fae0bf91b65c5524733ab8f593dabcd62b3571639d624e65152ab8f530c359f0861d807ca0dbf500d6a6156a38e088a22b65e52bc514d16ccf806818ce91ab77937365af90bbf74a35be6b40b8eedf2785e42874d",
        DigestsTest.hex(first) + DigestsTest.hex(rest));

    Poly1305 mac = new Poly1305();
    mac.init(unhex("85d6be7857556d337f4452fe42d506a80103808afb0db2fd4abff6af4149f51b"));
    byte[] msg = "Cryptographic Forum Research Group".getBytes(StandardCharsets.US_ASCII);
    mac.update(msg, 0, 10);
    mac.doFinal(msg, 10, msg.length - 10);
    assertEquals("a8061dc1305136c6c22b8baf0c0127a9", DigestsTest.hex(mac.getMac()));
  }

  @Test
  void sealsAndOpensSshPackets() throws Exception {
    byte[] key = new byte[64];
    for (int i = 0; i < 64; i++) {
      key[i] = (byte) (i * 37 + 11);
    }
    byte[] seq = unhex("0000000000000007");
    byte[] payload = "an SSH packet of forty bytes, no more!!!".getBytes(StandardCharsets.US_ASCII);
    // the length, the payload and room for the tag
    byte[] packet = new byte[4 + payload.length + 16];
    packet[3] = (byte) payload.length;
    System.arraycopy(payload, 0, packet, 4, payload.length);
    byte[] sealed = new byte[packet.length];
    assertEquals(sealed.length, new PacketCipher(key, seq.clone(), 4, true, true).processPacket(seq.clone(), packet.clone(), 0, packet.length, sealed, 0));

    // the length under the second key, the payload from block 1 under the first, whose block 0
    // keys Poly1305 over both
    byte[] expected = new byte[sealed.length];
    org.bouncycastle.crypto.engines.ChaChaEngine chacha = new org.bouncycastle.crypto.engines.ChaChaEngine();
    chacha.init(true, new org.bouncycastle.crypto.params.ParametersWithIV(new org.bouncycastle.crypto.params.KeyParameter(key, 32, 32), seq));
    chacha.processBytes(packet, 0, 4, expected, 0);
    chacha.init(true, new org.bouncycastle.crypto.params.ParametersWithIV(new org.bouncycastle.crypto.params.KeyParameter(key, 0, 32), seq));
    byte[] polyKey = new byte[64];
    chacha.processBytes(new byte[64], 0, 64, polyKey, 0);
    chacha.processBytes(packet, 4, payload.length, expected, 4);
    org.bouncycastle.crypto.macs.Poly1305 poly = new org.bouncycastle.crypto.macs.Poly1305();
    poly.init(new org.bouncycastle.crypto.params.KeyParameter(polyKey, 0, 32));
    poly.update(expected, 0, 4 + payload.length);
    poly.doFinal(expected, 4 + payload.length);
    assertEquals(DigestsTest.hex(expected), DigestsTest.hex(sealed));

    byte[] opened = new byte[sealed.length];
    assertEquals(sealed.length, new PacketCipher(key, seq.clone(), 4, false, true).processPacket(seq.clone(), sealed, 0, sealed.length, opened, 0));
    assertEquals(new String(payload, StandardCharsets.US_ASCII), new String(opened, 4, payload.length, StandardCharsets.US_ASCII));
  }
}

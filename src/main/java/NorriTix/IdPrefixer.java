/*
 * Rewrites the URI of each inherited signature reference from its digest value, then adopts the
 * handler's resolver when both exist.
 */
package NorriTix;

class IdPrefixer extends SignatureJob {
    int mode;
    ChunkHandler handler;

    public IdPrefixer(Object p1, Object p2, int name) {
        super(p1, p2);
        mode = name;
    }

    public void setHandler(ChunkHandler p0) {
        handler = p0;
    }

    @Override
    public void updateReferences(String p0, boolean p1) {
        for (int i = 0; i < getReferences().size(); i++) {
            XmlSignatureInfo item = (XmlSignatureInfo) getReferences()
                    .elementAt(i);
            // Mode 0 prefixes "@AssertionID=", mode 1 "@ID=", to the digest value minus its first
            // character, e.g. "#x1" gives "@ID=x1"; other modes leave URIs unchanged.
            if (this.mode == 0) {
                item.setUri("@AssertionID=" + item.getDigestValue().substring(1));
            } else if (this.mode == 1) {
                item.setUri("@ID=" + item.getDigestValue().substring(1));
            }
        }

        if (handler != null && handler.getResolver() != null) {
            this.setResolver(handler.getResolver());
        }
    }
}

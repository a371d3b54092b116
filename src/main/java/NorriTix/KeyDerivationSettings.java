package NorriTix;

public class KeyDerivationSettings implements EventSink {
    public static final int HMAC_SHA1 = 0;
    public static final int HMAC_SHA224 = 1;
    public static final int HMAC_SHA256 = 2;
    public static final int HMAC_SHA384 = 3;
    public static final int HMAC_SHA512 = 4;
    public static final int HMAC_MD5 = 5;
    public static final int HMAC_RIPEMD160 = 6;
    public static final int SHA1 = 7;
    public static final int MD5 = 8;
    public static final int MD2 = 9;

    public static final int KDF_PBKDF1 = 0;
    public static final int KDF_PBKDF2 = 1;

    private MessageListener listener = null;
    private KeyDerivationEngine engine = null;

    public KeyDerivationSettings() {
        this(null);
    }

    public KeyDerivationSettings(MessageListener listener) {
        this(listener, null);
    }

    public KeyDerivationSettings(MessageListener listener, Object owner) {
        this.listener = listener;
        try {
            engine = new KeyDerivationEngine(this, owner != null ? owner : this);
            engine.initializing = true;
            engine.setInitFlag(false);
            engine.setHashAlgorithm(0);
            engine.setIterationCount(10000);
            engine.setKeySize(1024);
            engine.setPassword(new byte[0]);
            engine.setSalt(new byte[0]);
            engine.setFlagSet(false);
            engine.setKdfType(1);
        } catch (ComponentException ex) {
        }
        engine.initializing = false;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public int getHashAlgorithm() {
        return engine.getHashAlgorithm();
    }

    public String getHashAlgorithmName() {
        try {
            int value = getHashAlgorithm();
            switch (value) {
            case 0: 
                return "HMACSHA1";
            case 1: 
                return "HMACSHA224";
            case 2: 
                return "HMACSHA256";
            case 3: 
                return "HMACSHA384";
            case 4: 
                return "HMACSHA512";
            case 5: 
                return "HMACMD5";
            case 6: 
                return "HMACRIPEMD160";
            case 7: 
                return "SHA1";
            case 8: 
                return "MD5";
            case 9: 
                break;
            default: 
                throw new ComponentException("The Enum value '" + value + "' is invalid.");
            }
            return "MD2";
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setHashAlgorithm(int value) {
        try {
            engine.setHashAlgorithm(value);
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setHashAlgorithmName(String value) {
        try {
            if (value == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("HMACSHA1")) {
                setHashAlgorithm(0);
            } else if (value.equalsIgnoreCase("HMACSHA224")) {
                setHashAlgorithm(1);
            } else if (value.equalsIgnoreCase("HMACSHA256")) {
                setHashAlgorithm(2);
            } else if (value.equalsIgnoreCase("HMACSHA384")) {
                setHashAlgorithm(3);
            } else if (value.equalsIgnoreCase("HMACSHA512")) {
                setHashAlgorithm(4);
            } else if (value.equalsIgnoreCase("HMACMD5")) {
                setHashAlgorithm(5);
            } else if (value.equalsIgnoreCase("HMACRIPEMD160")) {
                setHashAlgorithm(6);
            } else if (value.equalsIgnoreCase("SHA1")) {
                setHashAlgorithm(7);
            } else if (value.equalsIgnoreCase("MD5")) {
                setHashAlgorithm(8);
            } else {
                if (!value.equalsIgnoreCase("MD2")) {
                    throw new ComponentException("The Enum string value '" + value + "' is invalid.");
                }
                setHashAlgorithm(9);
            }
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public int getIterationCount() {
        return engine.getIterationCount();
    }

    public void setIterationCount(int value) {
        try {
            engine.setIterationCount(value);
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public byte[] getKeyBytes() {
        return engine.getKeyBytes();
    }

    public int getKeySize() {
        return engine.getKeySize();
    }

    public void setKeySize(int value) {
        try {
            engine.setKeySize(value);
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public byte[] getPassword() {
        return engine.getPassword();
    }

    public void setPassword(byte value[]) {
        try {
            engine.setPassword(value != null ? value.clone() : null);
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setPasswordRange(byte data[], int offset, int start) {
        try {
            engine.setPassword(java.util.Arrays.copyOfRange(data, offset, offset + start));
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setPasswordString(String value) {
        try {
            engine.setPassword(ByteUtils.getBytes(value, engine.getEncoding()));
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public byte[] getSalt() {
        return engine.getSalt();
    }

    public void setSalt(byte value[]) {
        try {
            engine.setSalt(value != null ? value.clone() : null);
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setSaltRange(byte data[], int offset, int start) {
        try {
            engine.setSalt(java.util.Arrays.copyOfRange(data, offset, offset + start));
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setSaltString(String value) {
        try {
            engine.setSalt(ByteUtils.getBytes(value, engine.getEncoding()));
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public boolean isFlagSet() {
        return engine.isFlagSet();
    }

    public void setFlagSet(boolean value) {
        try {
            engine.setFlagSet(value);
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public int getIterations() {
        return engine.getKdfType();
    }

    public String getKdfName() {
        try {
            int value = getIterations();
            switch (value) {
            case 0: 
                return "PBKDF1";
            case 1: 
                break;
            default: 
                throw new ComponentException("The Enum value '" + value + "' is invalid.");
            }
            return "PBKDF2";
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setKdfType(int value) {
        try {
            engine.setKdfType(value);
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void setKdfName(String value) {
        try {
            if (value == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("PBKDF1")) {
                setKdfType(0);
            } else {
                if (!value.equalsIgnoreCase("PBKDF2")) {
                    throw new ComponentException("The Enum string value '" + value + "' is invalid.");
                }
                setKdfType(1);
            }
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public String deriveString(String str) {
        String s = null;
        try {
            s = engine.deriveString(str);
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
        return s;
    }

    public void reset() {
        try {
            engine.reset();
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void clear() {
        try {
            engine.clear();
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void dispose() {
        try {
            if (engine != null) {
                engine.dispose();
            }
        } 
        catch (ComponentException ex) {
            throw new ComponentRuntimeException(ex);
        }
    }

    public void notifyListener(int type, String message) {
        if (listener != null) {
            listener.logMessage(type, message);
        }
    }

    /**
     * A status is told to the listener, as the engine's messages are.
     */
    @Override
    public void onStatus(int key, String value) {
        notifyListener(key, value);
    }

    /**
     * A key derivation reads no records, files or fields: these events leave it as it is, and
     * onFile leaves the abort flag unset.
     */
    @Override
    public void onRecord(int recid, String fileid, int i, String rec, boolean flag) {
    }

    @Override
    public void onFile(String fileid, int byteSize, byte[] bytes, String response, String remFile, String decodedRemFile, boolean[] abort) {
    }

    @Override
    public void onField(String fileid, int charSize, String recfull) {
    }
}

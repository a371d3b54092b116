/*
 * Holds a flat set of session values: twenty-one strings, each kept in its own
 * StringBuilderWrapper, plus three ints, one long and three booleans, each read and written
 * through a getter and setter pair. The constructor calls reset so that a new instance starts with
 * every primitive at zero or false and every wrapper cleared. The string accessors only pass
 * values to and from the wrappers, so how a null or empty string is stored is decided by
 * StringBuilderWrapper. clone and copyFrom copy all twenty-eight values field by field.
 */
package NorriTix;

/**
 * Session settings
 */
public class SessionSettings implements Cloneable {

    /**
     * Each wrapper is created once with the instance and never reassigned. The setters, reset and
     * copyFrom all work on these same wrapper objects.
     */
    private StringBuilderWrapper strA = new StringBuilderWrapper();
    private StringBuilderWrapper strB = new StringBuilderWrapper();
    private StringBuilderWrapper strC = new StringBuilderWrapper();
    private StringBuilderWrapper strD = new StringBuilderWrapper();
    private StringBuilderWrapper strE = new StringBuilderWrapper();
    private StringBuilderWrapper strF = new StringBuilderWrapper();
    private StringBuilderWrapper strG = new StringBuilderWrapper();
    private StringBuilderWrapper strH = new StringBuilderWrapper();
    private StringBuilderWrapper strI = new StringBuilderWrapper();
    private StringBuilderWrapper strJ = new StringBuilderWrapper();
    private StringBuilderWrapper strK = new StringBuilderWrapper();
    private StringBuilderWrapper strL = new StringBuilderWrapper();
    private StringBuilderWrapper strM = new StringBuilderWrapper();
    private StringBuilderWrapper strN = new StringBuilderWrapper();
    private StringBuilderWrapper strO = new StringBuilderWrapper();
    private StringBuilderWrapper strP = new StringBuilderWrapper();
    /**
     * The primitives are stored directly with no range check, so any int, long or boolean given to
     * a setter is kept as it is.
     */
    private int intA;
    private boolean flagA;
    private StringBuilderWrapper strQ = new StringBuilderWrapper();
    private StringBuilderWrapper strR = new StringBuilderWrapper();
    private boolean flagB;
    private long longA;
    private int intB;
    private StringBuilderWrapper strS = new StringBuilderWrapper();
    private boolean flagC;
    private StringBuilderWrapper strT = new StringBuilderWrapper();
    private int intC;
    private StringBuilderWrapper strU = new StringBuilderWrapper();

    /**
     * Default constructor
     */
    public SessionSettings() {
        // Field initializers run before the constructor body, so every wrapper already exists when
        // reset clears it.
        reset();
    }

    /**
     * Resets all instance properties and fields
     */
    public void reset() {
        // The primitives and the wrappers are independent of each other, so the order of these
        // resets has no effect on the result.
        intA = 0;
        flagA = false;
        flagB = false;
        longA = 0;
        intB = 0;
        flagC = false;
        intC = 0;
        
        // clear works on the existing wrapper instead of replacing it, so the wrapper objects stay
        // the same after a reset.
        strA.clear();
        strB.clear();
        strC.clear();
        strD.clear();
        strE.clear();
        strF.clear();
        strG.clear();
        strH.clear();
        strI.clear();
        strJ.clear();
        strK.clear();
        strL.clear();
        strM.clear();
        strN.clear();
        strO.clear();
        strP.clear();
        strQ.clear();
        strR.clear();
        strS.clear();
        strT.clear();
        strU.clear();
    }

    /**
     * Returns whatever the wrapper holds; the value after reset or after a null set depends on
     * StringBuilderWrapper.getValue.
     */
    public String getStrA() {
        return strA.getValue();
    }

    /**
     * Stores the value in the existing wrapper, so no new wrapper object is created.
     */
    public void setStrA(String value) {
        strA.setValue(value);
    }

    public String getStrB() {
        return strB.getValue();
    }

    public void setStrB(String value) {
        strB.setValue(value);
    }

    public String getStrC() {
        return strC.getValue();
    }

    public void setStrC(String value) {
        strC.setValue(value);
    }

    public String getStrD() {
        return strD.getValue();
    }

    public void setStrD(String value) {
        strD.setValue(value);
    }

    public String getStrE() {
        return strE.getValue();
    }

    public void setStrE(String value) {
        strE.setValue(value);
    }

    public String getStrF() {
        return strF.getValue();
    }

    public void setStrF(String value) {
        strF.setValue(value);
    }

    public String getStrG() {
        return strG.getValue();
    }

    public void setStrG(String value) {
        strG.setValue(value);
    }

    public String getStrH() {
        return strH.getValue();
    }

    public void setStrH(String value) {
        strH.setValue(value);
    }

    public String getStrI() {
        return strI.getValue();
    }

    public void setStrI(String value) {
        strI.setValue(value);
    }

    public String getStrJ() {
        return strJ.getValue();
    }

    public void setStrJ(String value) {
        strJ.setValue(value);
    }

    public String getStrK() {
        return strK.getValue();
    }

    public void setStrK(String value) {
        strK.setValue(value);
    }

    public String getStrL() {
        return strL.getValue();
    }

    public void setStrL(String value) {
        strL.setValue(value);
    }

    public String getStrM() {
        return strM.getValue();
    }

    public void setStrM(String value) {
        strM.setValue(value);
    }

    public String getStrN() {
        return strN.getValue();
    }

    public void setStrN(String value) {
        strN.setValue(value);
    }

    public String getStrO() {
        return strO.getValue();
    }

    public void setStrO(String value) {
        strO.setValue(value);
    }

    public String getStrP() {
        return strP.getValue();
    }

    public void setStrP(String value) {
        strP.setValue(value);
    }

    /**
     * No conversion or default applies here, so after reset this returns 0 until setIntA is
     * called.
     */
    public int getIntA() {
        return intA;
    }

    public void setIntA(int value) {
        intA = value;
    }

    public boolean isFlagA() {
        return flagA;
    }

    public void setFlagA(boolean value) {
        flagA = value;
    }

    public String getStrQ() {
        return strQ.getValue();
    }

    public void setStrQ(String value) {
        strQ.setValue(value);
    }

    public String getStrR() {
        return strR.getValue();
    }

    public void setStrR(String value) {
        strR.setValue(value);
    }

    public boolean isFlagB() {
        return flagB;
    }

    public void setFlagB(boolean value) {
        flagB = value;
    }

    /**
     * This is the only long field, and reset sets it back to 0.
     */
    public long getLongA() {
        return longA;
    }

    public void setLongA(long value) {
        longA = value;
    }

    public int getIntB() {
        return intB;
    }

    public void setIntB(int value) {
        intB = value;
    }

    public String getStrS() {
        return strS.getValue();
    }

    public void setStrS(String value) {
        strS.setValue(value);
    }

    public boolean isFlagC() {
        return flagC;
    }

    public void setFlagC(boolean value) {
        flagC = value;
    }

    public String getStrT() {
        return strT.getValue();
    }

    public void setStrT(String value) {
        strT.setValue(value);
    }

    public int getIntC() {
        return intC;
    }

    public void setIntC(int value) {
        intC = value;
    }

    public String getStrU() {
        return strU.getValue();
    }

    public void setStrU(String value) {
        strU.setValue(value);
    }

    /**
     * The new instance runs its own reset in the constructor, and copyFrom then overwrites all
     * twenty-eight values. super.clone is never called, and this body never throws
     * CloneNotSupportedException itself.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets its own wrappers and receives the values through copyFrom, so the two
        // instances are independent.
        SessionSettings copy = new SessionSettings();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Copies every field in declaration order through the public accessors. A field that is added
     * to the class but left out of this method and out of reset would keep its initial value in a
     * clone. A null argument fails at the first getter call.
     */
    public void copyFrom(SessionSettings instance) {
        setStrA(instance.getStrA());
        setStrB(instance.getStrB());
        setStrC(instance.getStrC());
        setStrD(instance.getStrD());
        setStrE(instance.getStrE());
        setStrF(instance.getStrF());
        setStrG(instance.getStrG());
        setStrH(instance.getStrH());
        setStrI(instance.getStrI());
        setStrJ(instance.getStrJ());
        setStrK(instance.getStrK());
        setStrL(instance.getStrL());
        setStrM(instance.getStrM());
        setStrN(instance.getStrN());
        setStrO(instance.getStrO());
        setStrP(instance.getStrP());
        // The primitive values are interleaved with the strings here in the same order as the
        // field declarations, which makes a missing field easier to spot.
        setIntA(instance.getIntA());
        setFlagA(instance.isFlagA());
        setStrQ(instance.getStrQ());
        setStrR(instance.getStrR());
        setFlagB(instance.isFlagB());
        setLongA(instance.getLongA());
        setIntB(instance.getIntB());
        setStrS(instance.getStrS());
        setFlagC(instance.isFlagC());
        setStrT(instance.getStrT());
        setIntC(instance.getIntC());
        // strU is the last declared field, so the copy is complete after this call.
        setStrU(instance.getStrU());
    }
}

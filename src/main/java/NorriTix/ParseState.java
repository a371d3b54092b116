package NorriTix;

/**
 * ParseState Holds the state of the parser.
 * 
 * 
 */
public class ParseState implements Cloneable {
    /**
     * State flag.
     */
    private boolean flag;
    /**
     * First text buffer.
     */
    private StringBuilderWrapper first;
    /**
     * Second text buffer.
     */
    private StringBuilderWrapper second;
    /**
     * Third text buffer.
     */
    private StringBuilderWrapper third;
    /**
     * First counter.
     */
    private int count1;
    /**
     * Second counter.
     */
    private int count2;
    /**
     * Third counter.
     */
    private int count3;
   
    /**
     * Constructor.
     */
    public ParseState(){
      // The three buffers are created once and reused; reset clears their text instead of
      // replacing them.
      this.first = new StringBuilderWrapper();
      this.second = new StringBuilderWrapper();
      this.third = new StringBuilderWrapper();
      
      // Initial values come only from reset, so any new field must also be cleared there.
      reset();
    }
    
    /**
     * This routine Resets values, and clears current state.
     */
    public void reset(){
      flag        = false;
      count1      = 0;
      count2      = 0;
      count3      = 0;
      first.clear();
      second.clear();
      third.clear();
    } 

    /**
     * Get <code>flag</code>.
     * @return <code>boolean</code>. 
     */
    public boolean isFlag(){
      return this.flag;
    }
    
    /**
     * Set <code>flag</code>.
     * @param flag the flag to set.
     */
    public void setFlag(final boolean flag){
      this.flag = flag;
    }
    
    /**
     * Get <code>first</code>.
     * @return <code>String</code>. 
     */
    public String getFirst(){
      // Returns the current text of the buffer, not the buffer itself.
      return first.getValue();
    }
    
    /**
     * Set <code>first</code>.
     * @param first the first to set.
     */
    public void setFirst(final String first){
      // This replaces the buffer's text while keeping the same wrapper instance.
      this.first.setValue(first);
    }
    
    /**
     * Get <code>second</code>.
     * @return <code>String</code>. 
     */
    public String getSecond(){
      return second.getValue();
    }
    
    /**
     * Set <code>second</code>.
     * @param second the second to set.
     */
    public void setSecond(final String second){
      this.second.setValue(second);
    }
    
    /**
     * Get <code>third</code>.
     * @return <code>String</code>. 
     */
    public String getThird(){
      return third.getValue();
    }
    
    /**
     * Set <code>third</code>.
     * @param third the third to set.
     */
    public void setThird(final String third){
      this.third.setValue(third);
    }
    
    /**
     * Get <code>count1</code>.
     * @return <code>int</code>. 
     */
    public int getCount1(){
      return this.count1;
    }
    
    /**
     * Set <code>count1</code>.
     * @param count1 the count1 to set.
     */
    public void setCount1(final int count1){
      this.count1 = count1;
    }
    
    /**
     * Get <code>count2</code>.
     * @return <code>int</code>. 
     */
    public int getCount2(){
      return this.count2;
    }
    
    /**
     * Set <code>count2</code>.
     * @param count2 the count2 to set.
     */
    public void setCount2(final int count2){
      this.count2 = count2;
    }
    
    /**
     * Get <code>count3</code>.
     * @return <code>int</code>. 
     */
    public int getCount3(){
      return this.count3;
    }
    
    /**
     * Set <code>count3</code>.
     * @param count3 the count3 to set.
     */
    public void setCount3(final int count3){
      this.count3 = count3;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone()  throws CloneNotSupportedException {
      // Object.clone copies fields shallowly, so each buffer is replaced with a new
      // StringBuilderWrapper holding the same text, keeping the two copies independent.
      ParseState copy = (ParseState) super.clone();
      copy.first = new StringBuilderWrapper();
      copy.first.setValue(first.getValue());
      copy.second = new StringBuilderWrapper();
      copy.second.setValue(second.getValue());
      copy.third = new StringBuilderWrapper();
      copy.third.setValue(third.getValue());
      return copy;
    }
}

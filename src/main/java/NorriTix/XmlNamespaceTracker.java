/*
 * Tracks, for an XML element being processed, its id and the element and attribute namespace lists
 * handed to a ConfigMap, plus a list of used namespace keys without duplicates. reset empties all
 * three lists and sets the id back to -1, which the constructor relies on for its starting state.
 */
package NorriTix;

class XmlNamespaceTracker {  
  private NamespaceList usedNs;  
  private int elementId;
  private NamespaceList elementNs;
  private NamespaceList attrNs;    
  
  public XmlNamespaceTracker() {
    this.elementNs = new NamespaceList();
    this.attrNs = new NamespaceList();
    this.usedNs = new NamespaceList();
    this.reset();
  }
  
  public void reset() {
    this.usedNs.clear();
    this.elementId = -1;
    this.elementNs.clear();
    this.attrNs.clear();        
  }
  
  public int getElementId() {
    return elementId;
  }
  
  public void setElementId(int elementId) {
    this.elementId = elementId;
  }
  
  public void writeNamespaces(ConfigMap cmap) {
    cmap.setElementNamespaces(elementNs);
    cmap.setAttributeNamespaces(attrNs);
  }
  
  /**
   * Lookup delegates to ConfigMap over both the element and attribute lists, passing internalKey
   * through.
   */
  public boolean matches(String namespaceKeySearch, StringBuilderWrapper internalKey) {
    return ConfigMap.findNamespace(elementNs, attrNs, namespaceKeySearch, internalKey);
  }
  
  public boolean isUsed(String key) {    
    StringBuilderWrapper ins = new StringBuilderWrapper();
    ins.setValue(key);
    
    for(int i = 0; i < usedNs.size(); i++) {
      if (ins.valueEquals(usedNs.get(i)))
        return true;
    }

    return false;
  }
  
  public int usedCount() {
    return usedNs.size();  
  }
  
  public void addUsed(String key) {
    // The isUsed check keeps each key at most once, so usedCount counts distinct keys.
    if (isUsed(key))
      return;
    usedNs.add(key);
  }
  
  public void removeUsed(String key) {
    StringBuilderWrapper ins = new StringBuilderWrapper();
    ins.setValue(key);
    
    // Searches from the end and removes only the first match found; keys added through addUsed are
    // unique anyway.
    for (int i = usedNs.size()-1; i >= 0; i--) {
      if (ins.valueEquals(usedNs.get(i))) {
        usedNs.removeAt(i);    
        return;
      }       
    }
  }
  
  public void copyUsedTo(NamespaceList nl) {
    // Replaces the target's contents rather than appending to them.
    nl.clear();
    for (int i = 0; i < usedNs.size(); i++) {
      nl.add(usedNs.get(i));
    }
  }
  
  @Override
  public String toString() {
		StringBuilderWrapper retVal = new StringBuilderWrapper();
		retVal.setValue("XmlElementId:");
		retVal.append(this.elementId + "");
		retVal.append(" UsedNS:");
		retVal.append(this.usedNs.toString());
		retVal.append(" EleNS:");
		retVal.append(this.elementNs.toString());
		return retVal.toString();
  }
}

package NorriTix;

/**
 * An explicitly tagged element (see ContextTaggedField).
 */
class TaggedValueField extends ContextTaggedField {
  TaggedValueField(int tag) {
    super(tag);
  }
}

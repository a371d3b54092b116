package NorriTix;

/**
 * How expression sets are carried through a plan: ValuePropagation keeps each way a value can
 * flow and resolves a set only to its one way; Optimized drops ways that repeat another's keys and
 * resolves a set to its shortest way.
 */
public enum PropagationMode {
    ValuePropagation,
    Optimized
}

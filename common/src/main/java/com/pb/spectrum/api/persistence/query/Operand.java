package com.pb.spectrum.api.persistence.query;

/**
 * One side of a clause: a field name or a value. A clause prints through its operands' toString.
 */
public interface Operand {
}

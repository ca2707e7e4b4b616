package com.pb.spectrum.api.persistence.query;

import java.util.Arrays;

/**
 * Operand holding a constant value or the bind marker, printed as the value ("?" for the marker).
 */
public class ValueOperand implements Operand {

  private final Object value;

  public ValueOperand(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public String toString() {
    return value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
  }
}

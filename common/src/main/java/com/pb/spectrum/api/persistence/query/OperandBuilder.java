package com.pb.spectrum.api.persistence.query;

/**
 * Creates the field and value operands of a clause.
 */
public final class OperandBuilder {

  private OperandBuilder() {
  }

  /**
   * An operand naming a field, printed as that name.
   */
  public static Operand field(final String name) {
    return new Operand() {
      @Override
      public String toString() {
        return name;
      }
    };
  }

  /**
   * A value operand: a ValueOperand is taken as it is and a ValueClause is unwrapped to its value.
   */
  public static ValueOperand value(Object value) {
    if (value instanceof ValueOperand) {
      return (ValueOperand) value;
    }
    if (value instanceof Clause.ValueClause) {
      return value(((Clause.ValueClause) value).getValue());
    }
    return new ValueOperand(value);
  }
}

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

	public static ValueOperand value(Object value) {
		return new ValueOperand(value);
	}
}

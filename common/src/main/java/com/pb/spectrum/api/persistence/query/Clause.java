package com.pb.spectrum.api.persistence.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents one clause in an SQL statement. Clauses can generally be used as
 * elements of queries, although some are specific to select, others to update and others to insert.
 * <p/>
 * Instances of Clause are normally created using the static methods of BaseStatementBuilder.
 *
 */
public abstract class Clause {

  /**
   * Returns the number of bind markers contained in the clause
   * @return number of bind marker placeholders in the clause
   */
  public abstract int getBindMarkerCount();

  /**
   * Base class for Clause definitions which have a left side operand
   */
  abstract static class FieldClause extends Clause {
    private Operand leftOperand;

    FieldClause(Operand leftOperand) {
      this.leftOperand = leftOperand;
    }

    public Operand getLeftOperand() {
      return leftOperand;
    }
  }

  /**
   * Base class for a Clause that has embedded child Clauses
   */
  public abstract static class CompositeClause extends Clause {
    /**
     * Sub-clauses stay in insertion order. getClauses() returns this live list, so changes made
     * through it alter the clause.
     */
    private List<Clause> clauses;
    private String op;

    CompositeClause(String op, Clause... clauses) {
      this.op = op;
      this.clauses = new ArrayList<Clause>();
      // A null varargs array, as from and((Clause[]) null), leaves the list empty.
      if (clauses != null)
        this.clauses.addAll(Arrays.asList(clauses));
    }

    /**
     * Add an additional sub-clause to the composite clause
     *
     * @param clause another sub-clause
     */
    public void addClause(Clause clause) {
      this.clauses.add(clause);
    }

    public String getOp() { return op; }

    public List<Clause> getClauses() { return clauses; }

    @Override
    public int getBindMarkerCount() {
      // Sums recursively, so and(eq("a", m), between("b", m, m)) with m the marker counts 3.
      int count = 0;
      for (Clause clause: clauses) {
        count += clause.getBindMarkerCount();
      }
      return count;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("(");
      if (clauses != null) {
        // The operator goes only between sub-clauses: three children print as "(a AND b AND c)".
        boolean appendOp = false;
        for (Clause clause: clauses) {
          if (appendOp) {
            builder.append(" ").append(op).append( " ");
          }
          builder.append(clause);
          appendOp = true;
        }
      }
      builder.append(")");
      return builder.toString();
    }
  }

  /**
   * Composite clause that must have all of its sub-clauses return true
   */
  public static class AndClause extends CompositeClause {
    AndClause(Clause... clauses) {
      super("AND", clauses);
    }
  }

  /**
   * Composite clause that must have at least one of its sub-clauses return true
   */
  public static class OrClause extends CompositeClause {
    OrClause(Clause... clauses) {
      super("OR", clauses);
    }
  }

  /**
   * Simple clause that compares two operands
   */
  public static class OperandClause extends FieldClause {
    private String op;
    private Operand rightOperand;

    OperandClause(Operand leftSide, String op, Operand rightOperand) {
      super(leftSide);
      this.op = op;
      this.rightOperand = rightOperand;
    }

    /**
     * Returns the clause operator, for example {@code =}
     *
     * @return the operator
     */
    public String getOp() { return op; }

    /**
     * Returns the right side operand
     *
     * @return the right side operand
     */
    public Operand getRightOperand() { return rightOperand; }

    @Override
    public int getBindMarkerCount() {
      // At most one: only a right-side value operand whose value is the marker itself, compared by
      // identity.
      return (rightOperand instanceof ValueOperand && ((ValueOperand) rightOperand).getValue() == Filterable.BIND_MARKER) ? 1 : 0;
    }

    @Override
    public String toString() {
      return "" + getLeftOperand() + " " + op + " " + rightOperand;
    }
  }

  /**
   * Clause which has at least one child. Note that not all implementations suport embedded clauses
   */
  public static class NestedClause extends FieldClause {
    private boolean not;
    private String op;
    private Clause clause;

    NestedClause(Operand operand, boolean not, String op, Clause  clause) {
      super(operand);
      this.not = not;
      this.op = op;
      this.clause = clause;
    }

    @Override
    public int getBindMarkerCount() {
      // Markers come only from the child clause; the field operand adds none.
      return clause.getBindMarkerCount();
    }

    public boolean isNot() {
      return not;
    }

    public String getOp() {
      return op;
    }

    public Clause  getClause() {
      return clause;
    }

    @Override
    public String toString() {
      return "NestedClause{" +
              "operand='" + getLeftOperand() + '\'' +
              ", op='" + op + '\'' +
              ", clause=" + clause +
              '}';
    }
  }

  /**
   * Clause used to test if a property or child exists in a collection. Note that not all
   * implementations support this functionality
   */
  public static class ExistsClause extends FieldClause {
    private boolean not;

    ExistsClause(Operand leftOperand, boolean not) {
      super(leftOperand);
      this.not = not;
    }

    public boolean isNot() { return not; }

    @Override
    public int getBindMarkerCount() {
      // An exists clause holds no value, so it never has markers.
      return 0;
    }
  }

  public static class InClause extends OperandClause {
    InClause(Operand leftSide, Operand rightSide) {
      // Marker counting is inherited, so a marker counts only when it is the whole right-side
      // value.
      super(leftSide, "IN", rightSide);
    }
  }

  public static class NotInClause extends OperandClause {
    NotInClause(Operand leftSide, Operand rightSide) {
      super(leftSide, "NOT IN", rightSide);
    }
  }

  public static class BetweenClause extends Clause {
    private Operand leftSide;
    private Object fromValue;
    private Object toValue;

    BetweenClause(Operand leftSide, Object fromValue, Object toValue) {
      this.leftSide = leftSide;
      this.fromValue = fromValue;
      this.toValue = toValue;
    }

    public Operand getLeftSide() { return leftSide; }

    public Object getFromValue() {
      return fromValue;
    }

    public Object getToValue() {
      return toValue;
    }

    @Override
    public int getBindMarkerCount() {
      int count = 0;
      // Each bound is checked by identity, giving a count from 0 to 2.
      if (fromValue == Filterable.BIND_MARKER) count++;
      if (toValue == Filterable.BIND_MARKER) count++;
      return count;
    }

    @Override
    public String toString() {
      return "" + getLeftSide() + " between " + fromValue + " and " + toValue;
    }
  }

  public static class ContainsClause extends NestedClause {
    /**
     * BaseStatementBuilder.contains and notContains use this constant but build a NestedClause
     * directly.
     */
    static final String OPERATOR = "CONTAINS";

    ContainsClause(Operand operand, Clause clause) {
      super(operand, false, OPERATOR, clause);
    }
  }

  public static class NotContainsClause extends NestedClause {
    /**
     * The builder's notContains does not use this; it keeps "CONTAINS" and sets not.
     */
    static final String OPERATOR = "NOT CONTAINS";

    public NotContainsClause(Operand leftSide, Clause clause) {
      super(leftSide, true, OPERATOR, clause);
    }
  }

  public static class LikeClause extends OperandClause {
    static final String OPERATOR = "LIKE";

    LikeClause(Operand leftSide, Operand rightSide) {
      super(leftSide, OPERATOR, rightSide);
    }
  }

  public static class NotLikeClause extends OperandClause {
    static final String OPERATOR = "NOT LIKE";

    NotLikeClause(Operand leftSide, Operand rightSide) {
      super(leftSide, OPERATOR, rightSide);
    }
  }

  public static class RegexClause extends OperandClause {
    static final String OPERATOR = "=~";

    RegexClause(Operand leftSide, Operand rightSide) {
      super(leftSide, OPERATOR, rightSide);
    }
  }

  /**
   * Clause whose sole purpose is to contain a constant value
   */
  public static class ValueClause extends Clause {
    private Object value;

    /**
     * The value is mutable through setValue, and like() and regex() read it when unwrapping.
     */
    public ValueClause(Object value) {
      this.value = value;
    }

    @Override
    public int getBindMarkerCount() {
      // Identity check, so setValue(bindMarker()) turns this into a marker.
      return value == Filterable.BIND_MARKER ? 1 : 0;
    }

    public Object getValue() {
      return value;
    }

    public void setValue(Object value) {
      this.value = value;
    }
  }
}

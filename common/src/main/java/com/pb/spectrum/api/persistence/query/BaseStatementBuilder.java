package com.pb.spectrum.api.persistence.query;

/**
 * Creates Clause objects for a particular statement such as SELECT or UPDATE. Uses OperandBuilder to create operands
 * needed in a query such as field operands or value operands.
 *
 */
public abstract class BaseStatementBuilder {

  /**
   * Creates a composite 'AND' clause containing the sub clauses which must all be true
   * <p/>
   * Example<br/>
   * val query = select().all().from("myTable").where(and(lt("field1", 5), eq("field2", 6)))
   *
   * @param clauses two or more sub clauses
   * @return the composite 'and' clause
   */
  public static Clause.CompositeClause and(Clause... clauses) {
    // Sub-clauses keep the given order and are joined by AND when printed. No count is enforced,
    // so and() with no arguments gives an empty clause printed as "()". More can be added later
    // with addClause.
    return new Clause.AndClause(clauses);
  }

  /**
   * Creates a composite 'OR' clause containing the sub clauses one of which must be true
   * <p/>
   * Example<br/>
   * val query = select().all().from("myTable").where(or(gt("field1", 5), eq("field2", 6)))
   *
   * @param clauses two or more sub clauses
   * @return the composite 'or' clause
   */
  public static Clause.CompositeClause or(Clause... clauses) {
    // Same as and() but joined with OR. Consumers tell the two apart by type or by getOp().
    return new Clause.OrClause(clauses);
  }

  /**
   * Creates a clause equivalent to field equals value.
   * <p/>
   * Examples<br/>
   * $.select().all().from("myTable").where(eq("field1", 99)) -- field1 = 99<br/>
   * $.select().all().from("myTable").where(eq("field1", $.value(10)))
   *
   * @param name  name of the field
   * @param value constant value or bind marker operand
   * @return the equals clause
   */
  public static Clause eq(String name, Object value) {
    // The value goes through OperandBuilder.value, so passing bindMarker() makes this clause count
    // one bind marker.
    return new Clause.OperandClause(OperandBuilder.field(name), "=", OperandBuilder.value(value));
  }

  /**
   * Creates a clause to compare two operands
   * <p/>
   * Examples<br/>
   * $.select().all().from("myTable").where(eq("field1", $.value(5))) -- field1 = 5<br/>
   * $.select().all().from("myTable").where(eq("field1", $.field("field2"))) -- field1 = field2
   *
   * @param leftSide  left side operand
   * @param rightSide right side operand
   * @return the equals clause
   */
  public static Clause eq(Operand leftSide, Operand rightSide) {
    // Either side may be a field or a value. Only a right-side value operand holding the bind
    // marker is counted, so a marker on the left side adds nothing to getBindMarkerCount.
    return new Clause.OperandClause(leftSide, "=", rightSide);
  }

  /**
   * Creates a clause equivalent to field not equals value.
   * <p/>
   * Example<br/>
   * $.select().all().from("myTable").where(neq("field1", 99)) -- field1 <> 99
   *
   * @param name  name of the field
   * @param value constant value or bind marker operand
   * @return the not equals clause
   */
  public static Clause neq(String name, Object value) {
    // The operator is stored as the text "<>", not "!=". Consumers that render the clause see this
    // string.
    return new Clause.OperandClause(OperandBuilder.field(name), "<>", OperandBuilder.value(value));
  }

  /**
   * Creates a clause not equals to compare two operands
   * <p/>
   * Examples<br/>
   * $.select().all().from("myTable").where(neq("field1", $.value(5))) -- field1 <> 5<br/>
   * $.select().all().from("myTable").where(neq("field1", $.field("field2"))) -- field1 <> field2
   *
   * @param leftSide  left side operand
   * @param rightSide right side operand
   * @return the not equals clause
   */
  public static Clause neq(Operand leftSide, Operand rightSide) {
    return new Clause.OperandClause(leftSide, "<>", rightSide);
  }


  /**
   * Creates a clause equivalent to field less than value.
   * <p/>
   * Example<br/>
   * $.select().all().from("myTable").where(lt("field1", 99)) -- field1 < 99
   *
   * @param name  name of the field
   * @param value constant value or bind marker operand
   * @return the less than clause
   */
  public static Clause lt(String name, Object value) {
    // Each comparison stores its operator as plain text, here "<". getOp() returns it unchanged.
    return new Clause.OperandClause(OperandBuilder.field(name), "<", OperandBuilder.value(value));
  }

  /**
   * Creates a clause used in a where clauses to compare two operands using {@code <} (less than)
   * <p/>
   * Examples<br/>
   * $.select().all().from("myTable").where(lt("field1", $.value(5))) -- field1 < 5<br/>
   * $.select().all().from("myTable").where(lt("field1", $.field("field2"))) -- field1 < field2
   *
   * @param leftSide  left side operand
   * @param rightSide right side operand
   * @return the less than clause
   */
  public static Clause lt(Operand leftSide, Operand rightSide) {
    return new Clause.OperandClause(leftSide, "<", rightSide);
  }

  /**
   * Creates a clause equivalent to field less than or equals to value.
   * <p/>
   * Example<br/>
   * $.select().all().from("myTable").where(lte("field1", 99)) -- field1 <= 99
   *
   * @param name  name of the field
   * @param value constant value or bind marker operand
   * @return the less than or equals clause
   */
  public static Clause lte(String name, Object value) {
    return new Clause.OperandClause(OperandBuilder.field(name), "<=", OperandBuilder.value(value));
  }

  /**
   * Creates a clause used in a where clauses to compare two operands using {@code <=} (less than or equals)
   * <p/>
   * Examples<br/>
   * $.select().all().from("myTable").where(lte("field1", $.value(5))) -- field1 <= 5<br/>
   * $.select().all().from("myTable").where(lte("field1", $.field("field2"))) -- field1 <= field2
   *
   * @param leftSide  left side operand
   * @param rightSide right side operand
   * @return the less than or equals clause
   */
  public static Clause lte(Operand leftSide, Operand rightSide) {
    return new Clause.OperandClause(leftSide, "<=", rightSide);
  }

  /**
   * Creates a clause equivalent to field greater than value.
   * <p/>
   * Example<br/>
   * $.select().all().from("myTable").where(gt("field1", 99)) -- field1 > 99
   *
   * @param name  name of the field
   * @param value constant value or bind marker operand
   * @return the greater than clause
   */
  public static Clause gt(String name, Object value) {
    return new Clause.OperandClause(OperandBuilder.field(name), ">", OperandBuilder.value(value));
  }

  /**
   * Creates a clause used in a where clauses to compare two operands using {@code >} (greater than)
   * <p/>
   * Examples<br/>
   * $.select().all().from("myTable").where(gt("field1", $.value(5))) -- field1 > 5<br/>
   * $.select().all().from("myTable").where(gt("field1", $.field("field2"))) -- field1 > field2
   *
   * @param leftSide  left side operand
   * @param rightSide right side operand
   * @return the greater than clause
   */
  public static Clause gt(Operand leftSide, Operand rightSide) {
    return new Clause.OperandClause(leftSide, ">", rightSide);
  }

  /**
   * Creates a clause equivalent to field greater than or equals to value.
   * <p/>
   * Example<br/>
   * $.select().all().from("myTable").where(gte("field1", 99)) -- field1 >= 99
   *
   * @param name  name of the field
   * @param value constant value or bind marker operand
   * @return the greater than or equals clause
   */
  public static Clause gte(String name, Object value) {
    return new Clause.OperandClause(OperandBuilder.field(name), ">=", OperandBuilder.value(value));
  }

  /**
   * Creates a clause used in a where clauses to compare two operands using {@code >=} (greater than or equals to)
   * <p/>
   * Examples<br/>
   * $.select().all().from("myTable").where(gte("field1", $.value(5))) -- field1 >= 5<br/>
   * $.select().all().from("myTable").where(gte("field1", $.field("field2"))) -- field1 >= field2
   *
   * @param leftSide  left side operand
   * @param rightSide right side operand
   * @return the greater than or equals clause
   */
  public static Clause gte(Operand leftSide, Operand rightSide) {
    return new Clause.OperandClause(leftSide, ">=", rightSide);
  }

  /**
   * Creates a clause to test that a field is between two values
   *
   * @param name      name of the field
   * @param fromValue beginning value
   * @param toValue   ending value
   * @return the between clause
   */
  public static Clause between(String name, Object fromValue, Object toValue) {
    // The bounds stay raw Objects, not operands. Each bound that is the bind marker counts once,
    // so between("age", bindMarker(), bindMarker()) counts 2. Nothing checks that fromValue is
    // below toValue.
    return new Clause.BetweenClause(OperandBuilder.field(name), fromValue, toValue);
  }

  /**
   * Creates a clause to test that an operand is between two given values
   *
   * @param operand   left side operand
   * @param fromValue beginning value
   * @param toValue   ending value
   * @return the between clause
   */
  public static Clause between(Operand operand, Object fromValue, Object toValue) {
    // The operand is kept as given; only the two bounds are inspected for markers.
    return new Clause.BetweenClause(operand, fromValue, toValue);
  }

  /**
   * Creates a clause to test the contents of a field or string operand
   * against a pattern
   *
   * @param fieldOperand the left side operand
   * @param valueOperand the right side operand
   * @return the like clause
   */
  public static Clause like(Operand fieldOperand, Operand valueOperand) {
    // The pattern operand is used as is, with no type check.
    return new Clause.LikeClause(fieldOperand, valueOperand);
  }

  /**
   * Creates a clause to test the contents of a field operand against
   * a pattern value
   *
   * @param fieldOperand the left side operand
   * @param value        the right side value, can be a string constant or a bind marker
   * @return the like clause
   */
  public static Clause like(Operand fieldOperand, Object value) {
    // Only the bind marker or a String is accepted directly. The marker is compared by identity,
    // so only the object returned by bindMarker() qualifies.
    if (value == Filterable.BIND_MARKER || value instanceof String) {
      return new Clause.LikeClause(fieldOperand, OperandBuilder.value(value));
    }
    // A ValueClause, such as one from value("a%"), is unwrapped and its content checked again. A
    // nested ValueClause is unwrapped again the same way.
    if (value instanceof Clause.ValueClause) {
      Object containedValue = ((Clause.ValueClause) value).getValue();
      return like(fieldOperand, containedValue);
    }
    // Any other type, a number for instance, is rejected here when the clause is built.
    throw new IllegalArgumentException("Invalid value for 'like' clause");
  }

  /**
   * Creates a clause to test the contents of a field against
   * a pattern
   *
   * @param name  name of the field
   * @param value the right side value, can be a string constant or a bind marker
   * @return the like clause
   */
  public static Clause like(String name, Object value) {
    // Passes through the same type check as like(Operand, Object).
    return like(OperandBuilder.field(name), value);
  }

  /**
   * Creates a clause to test the contents of a field or string operand
   * against a pattern and return true if the field does not match the pattern
   *
   * @param fieldOperand the left side operand
   * @param valueOperand the right side operand
   * @return the not like clause
   */
  public static Clause notLike(Operand fieldOperand, Operand valueOperand) {
    return new Clause.NotLikeClause(fieldOperand, valueOperand);
  }


  /**
   * Creates a clause to test the contents of a field against
   * a pattern and return true if the field does not match the pattern
   *
   * @param name  name of the field
   * @param value the right side constant value to test the field against
   * @return the not like clause
   */
  public static Clause notLike(String name, Object value) {
    // No type check is made here; the value goes to OperandBuilder.value as given.
    return notLike(OperandBuilder.field(name), OperandBuilder.value(value));
  }

  /**
   * Creates a clause to test the contents of a field operand against
   * a pattern value
   *
   * @param fieldOperand the left side operand
   * @param value        the right side value, can be a string constant or a bind marker
   * @return the not like clause
   */
  public static Clause notLike(Operand fieldOperand, Object value) {
    return notLike(fieldOperand, OperandBuilder.value(value));
  }

  /**
   * Creates a clause to test the contents of a field or string operand
   * using regular expression syntax
   *
   * @param fieldOperand the left side operand
   * @param valueOperand the right side operand
   * @return the regex clause
   */
  public static Clause regex(Operand fieldOperand, Operand valueOperand) {
    // Stored with the operator "=~" from RegexClause.
    return new Clause.RegexClause(fieldOperand, valueOperand);
  }

  /**
   * Creates a clause to test the contents of a field operand against
   * a pattern value using regular expression syntax
   *
   * @param fieldOperand the left side operand
   * @param value        the right side value, can be a string constant or a bind marker
   * @return the regex clause
   */
  public static Clause regex(Operand fieldOperand, Object value) {
    // Same acceptance rule as like(Operand, Object): the marker by identity, or a String.
    if (value == Filterable.BIND_MARKER || value instanceof String) {
      return new Clause.RegexClause(fieldOperand, OperandBuilder.value(value));
    }
    if (value instanceof Clause.ValueClause) {
      Object containedValue = ((Clause.ValueClause) value).getValue();
      // Unwraps a ValueClause and checks its content again.
      return regex(fieldOperand, containedValue);
    }
    throw new IllegalArgumentException("Invalid value for 'regex' clause");
  }

  /**
   * Creates a clause to test the contents of a field against
   * a regular expression
   *
   * @param name  name of the field
   * @param value the right side value, can be a string constant or a bind marker
   * @return the regex clause
   */
  public static Clause regex(String name, Object value) {
    // Uses the same type check as regex(Operand, Object).
    return regex(OperandBuilder.field(name), value);
  }

  /**
   * Creates a clause to test if a field matches one of a set of values
   *
   * @param name   name of the field
   * @param values array of values to match
   * @return the in clause
   */
  public static Clause in(String name, Object... values) {
    // The whole varargs array is handed to OperandBuilder.value as one value. in("f") with no
    // values passes an empty array.
    return new Clause.InClause(OperandBuilder.field(name), OperandBuilder.value(values));
  }

  /**
   * Creates a clause to test if a field does not match any of a set of values
   *
   * @param name   name of the field
   * @param values array of values to match
   * @return the notin clause
   */
  public static Clause notin(String name, Object... values) {
    // Uses the operator "NOT IN" and handles the array the same way as in().
    return new Clause.NotInClause(OperandBuilder.field(name), OperandBuilder.value(values));
  }

  /**
   * Creates a clause checking that a field is null. This is equivalent to {@code eq(name, (Object) null)}
   *
   * @param name name of the field
   * @return equals clause with null value
   */
  public static Clause isNull(String name) {
    // There is no separate null clause type. Consumers see an OperandClause with "=" and a null
    // value. The cast only makes the type of the null argument explicit.
    return eq(name, (Object) null);
  }

  /**
   * Creates a clause checking that a field is not null. This is equivalent to {@code neq(name, (Object) null)}
   *
   * @param name name of the field
   * @return not equals clause with null value
   */
  public static Clause isNotNull(String name) {
    // Likewise an OperandClause with "<>" and a null value.
    return neq(name, (Object) null);
  }

  /**
   * Creates a clause to test if the given name exists in a set.
   *
   * @param name name of the field or child
   * @return the exists clause
   */
  public static Clause exists(String name) {
    // false means not negated; notExists passes true.
    return new Clause.ExistsClause(OperandBuilder.field(name), false);
  }

  /**
   * Creates a clause to test if the given name does not exist in a set.
   *
   * @param name name of the field or child
   * @return the not exists clause
   */
  public static Clause notExists(String name) {
    return new Clause.ExistsClause(OperandBuilder.field(name), true);
  }

  /**
   * Tests if a field contains the given child clause.
   * <p/>
   * Example<br/>
   * $.select().all().from("customers").where(contains("orders", eq("itemCount", 2))) -- customer orders with 2 items<br/>
   *
   * @param name child name of the field
   * @param clause SQL clause for child
   * @return the contains clause
   */
  public static Clause contains(String name, Clause clause) {
    // Builds a plain NestedClause with the CONTAINS operator, not a ContainsClause. An instanceof
    // ContainsClause check never matches clauses built here, so consumers should check getOp() and
    // isNot().
    return new Clause.NestedClause(OperandBuilder.field(name), false, Clause.ContainsClause.OPERATOR, clause);
  }

  /**
   * Tests if a field does not contain the given child clause.
   * <p/>
   * Example<br/>
   * $.select().all().from("customers").where(notContains("orders", eq("itemCount", 2))) -- customer orders that don't have 2 items<br/>
   *
   * @param name child name of the field
   * @param clause SQL clause for child
   * @return the not contains clause
   */
  public static Clause notContains(String name, Clause clause) {
    // Negation is carried by isNot() returning true, while the operator stays "CONTAINS". The
    // NotContainsClause type and its "NOT CONTAINS" operator are not used here.
    return new Clause.NestedClause(OperandBuilder.field(name), true, Clause.ContainsClause.OPERATOR, clause);
  }

  /**
   * Tests if a field contains text matching the given child clause.
   *
   * @param name child name of the field
   * @param clause SQL clause for child
   * @return the contains text clause
   */
  public static Clause containsText(String name, Clause clause) {
    // "CONTAINS TEXT" has no constant, so consumers must match this exact string.
    return new Clause.NestedClause(OperandBuilder.field(name), false, "CONTAINS TEXT", clause);
  }

  /**
   * Tests if a field does not contain text matching the given child clause.
   *
   * @param name child name of the field
   * @param clause SQL clause for child
   * @return the not contains clause
   */
  public static Clause notContainsText(String name, Clause clause) {
    // Negated through isNot(); the operator text is unchanged.
    return new Clause.NestedClause(OperandBuilder.field(name), true, "CONTAINS TEXT", clause);
  }

  /**
   * Wraps an object in a constant value clause to be used in a query
   * <p/>
   * Example<br/>
   * $.select().all().from("myTable").where(eq("field1", $.value(99))) -- field1 = 99<br/>
   * $.select().all().from("myTable").where(eq("field1", $.value(20))) -- field1 = 20
   *
   * @param value The value to wrap
   * @return the value clause
   */
  public static Clause value(Object value) {
    // Values wrapped here are unwrapped again by like() and regex().
    return new Clause.ValueClause(value);
  }

  /**
   * Returns the bind marker. Bind markers can be used for any value operand in the query. For instance:
   * <p/>
   * $.select().all().from("myTable").where(eq("age", 5) -- age = 5<br/>
   * $.select().all().from("myTable").where(eq("age", $.bindMarker()) -- age =?
   *
   * @return the bind marker
   */
  public static Object bindMarker() {
    // Clause classes compare against this object by identity (==), so it must be passed on as
    // returned.
    return Filterable.BIND_MARKER;
  }

}

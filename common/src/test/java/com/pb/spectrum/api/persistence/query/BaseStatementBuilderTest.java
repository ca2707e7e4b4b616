/*
 * Checks clauses built by BaseStatementBuilder's static factories. clausesPrintAsWritten compares
 * their toString text. bindMarkersAreCountedByIdentity checks getBindMarkerCount, where only the
 * bindMarker object counts, not a string that prints the same. likeAndRegexTakeOnlyTextOrTheMarker
 * checks which arguments like and regex reject.
 */
package com.pb.spectrum.api.persistence.query;

import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.and;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.between;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.bindMarker;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.contains;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.eq;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.exists;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.gte;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.in;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.isNull;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.like;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.neq;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.notLike;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.or;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.regex;
import static com.pb.spectrum.api.persistence.query.BaseStatementBuilder.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BaseStatementBuilderTest {

    @Test
    public void clausesPrintAsWritten() {
        // and and or wrap their parts in parentheses joined by " AND " or " OR ". isNull prints "=
        // null", between prints a lowercase "between x and y", and in prints its values as "[a,
        // b]".
        Clause query = and(eq("field1", 99), or(neq("age", bindMarker()), isNull("name")), between("age", 1, bindMarker()),
                in("type", "a", "b"), like("name", value("J%")));
        assertEquals("(field1 = 99 AND (age <> ? OR name = null) AND age between 1 and ? AND type IN [a, b] AND name LIKE J%)", query.toString());
        assertEquals("field1 = field2", eq(OperandBuilder.field("field1"), OperandBuilder.field("field2")).toString());
        // An and with no parts still prints its parentheses, giving "()".
        assertEquals("()", and().toString());
        assertEquals("name =~ ^J.*", regex("name", "^J.*").toString());
        assertEquals("name NOT LIKE 5", notLike("name", 5).toString());
        // Wrapping 10 with value prints the same as passing 10 directly.
        assertEquals("field1 = 10", eq("field1", value(10)).toString());
    }

    @Test
    public void bindMarkersAreCountedByIdentity() {
        Object marker = bindMarker();
        // The count of 4 comes from one marker in eq, two in between and one in gte. eq("d", "?")
        // adds none, because the string "?" is not the marker object even though both print as
        // "?".
        assertEquals(4, and(eq("a", marker), between("b", marker, marker), or(gte("c", marker), eq("d", "?"))).getBindMarkerCount());
        // With operands built by OperandBuilder, the count is 0 even though the marker is the left
        // operand.
        assertEquals(0, eq(OperandBuilder.value(marker), OperandBuilder.field("a")).getBindMarkerCount());
        assertEquals(1, eq("age", value(bindMarker())).getBindMarkerCount());
        // contains counts the markers inside its nested clause, while exists has no operand and
        // counts none.
        assertEquals(1, contains("orders", eq("count", marker)).getBindMarkerCount());
        assertEquals(0, exists("orders").getBindMarkerCount());
        // in given the marker reports a count of 0.
        assertEquals(0, in("type", marker).getBindMarkerCount());
        // value(1) yields a Clause.ValueClause whose value can be replaced; replacing it with the
        // marker raises its count to 1.
        Clause.ValueClause wrapped = (Clause.ValueClause) value(1);
        wrapped.setValue(marker);
        assertEquals(1, wrapped.getBindMarkerCount());
    }

    @Test
    public void likeAndRegexTakeOnlyTextOrTheMarker() {
        assertEquals(1, like("name", bindMarker()).getBindMarkerCount());
        // Nested value wrappers are unwrapped to the string "a%", which like accepts.
        assertEquals("name LIKE a%", like("name", value(value("a%"))).toString());
        // Each of 5, value(5) and null must make both like and regex throw
        // IllegalArgumentException whose message starts with "Invalid value for". fail runs only
        // when no exception is thrown, and it names the offending value.
        for (Object bad : new Object[] {5, value(5), null}) {
            for (int kind = 0; kind < 2; kind++) {
                try {
                    if (kind == 0) {
                        like("name", bad);
                    } else {
                        regex("name", bad);
                    }
                    fail(String.valueOf(bad));
                } catch (IllegalArgumentException e) {
                    assertTrue(e.getMessage().startsWith("Invalid value for"));
                }
            }
        }
    }
}

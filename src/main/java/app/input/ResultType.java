/*
 * Declares the Result object type, the type of the invoke mutation field.
 */
package app.input;

import com.apollographql.apollo3.api.ObjectType;

public abstract class ResultType {
   public static final ObjectType type = new ObjectType.Builder("Result").build();
}

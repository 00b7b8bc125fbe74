/*
 * Declares the GraphQL Long scalar for Apollo, mapped to kotlin.Any rather than a number.
 */
package app.input;

import com.apollographql.apollo3.api.CustomScalarType;

public abstract class LongScalarType {
   public static final CustomScalarType type = new CustomScalarType("Long", "kotlin.Any");
}

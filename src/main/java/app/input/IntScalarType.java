/*
 * Declares the GraphQL Int scalar for Apollo, mapped to a Kotlin Int.
 */
package app.input;

import com.apollographql.apollo3.api.CustomScalarType;

public abstract class IntScalarType {
   public static final CustomScalarType type = new CustomScalarType("Int", "kotlin.Int");
}

/*
 * Declares the GraphQL ID scalar for Apollo, mapped to a Kotlin String.
 */
package app.input;

import com.apollographql.apollo3.api.CustomScalarType;

public abstract class IdScalarType {
   public static final CustomScalarType type = new CustomScalarType("ID", "kotlin.String");
}

/*
 * Declares the GraphQL String scalar for Apollo, mapped to a Kotlin String.
 */
package app.input;

import com.apollographql.apollo3.api.CustomScalarType;

public abstract class StringScalarType {
   public static final CustomScalarType type = new CustomScalarType("String", "kotlin.String");
}

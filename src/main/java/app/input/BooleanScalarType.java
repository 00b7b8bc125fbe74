package app.input;

import com.apollographql.apollo3.api.CustomScalarType;

public abstract class BooleanScalarType {
   /**
    * GraphQL Boolean scalar, mapped to a Kotlin Boolean.
    */
   public static final CustomScalarType type = new CustomScalarType("Boolean", "kotlin.Boolean");
}

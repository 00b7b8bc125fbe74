/*
 * Declares the GraphQL Query root object type for Apollo compiled selections.
 */
package app.input;

import com.apollographql.apollo3.api.ObjectType;

public abstract class QueryType {
   public static final ObjectType type = new ObjectType.Builder("Query").build();
}

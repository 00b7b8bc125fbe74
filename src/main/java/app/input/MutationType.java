/*
 * Declares the GraphQL Mutation root object type for Apollo compiled selections.
 */
package app.input;

import com.apollographql.apollo3.api.ObjectType;

public abstract class MutationType {
   public static final ObjectType type = new ObjectType.Builder("Mutation").build();
}

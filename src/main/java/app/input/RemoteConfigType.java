/*
 * Declares the RemoteConfig object type, the type of the getRemoteConfig field.
 */
package app.input;

import com.apollographql.apollo3.api.ObjectType;

public abstract class RemoteConfigType {
   public static final ObjectType type = new ObjectType.Builder("RemoteConfig").build();
}

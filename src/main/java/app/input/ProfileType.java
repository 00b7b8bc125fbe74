/*
 * Abstract holder whose single static descriptor is built once at class load.
 */
package app.input;

import com.apollographql.apollo3.api.ObjectType;

public abstract class ProfileType {
   /**
    * Object type named "Profile".
    */
   public static final ObjectType type = new ObjectType.Builder("Profile").build();
}

/*
 * Cannot be instantiated; it only carries one static descriptor built at class load.
 */
package app.input;

import com.apollographql.apollo3.api.ObjectType;

public abstract class ExtraType {
   /**
    * Object type named "Extra".
    */
   public static final ObjectType type = new ObjectType.Builder("Extra").build();
}

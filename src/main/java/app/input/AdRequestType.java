/*
 * Abstract holder of one static type descriptor, built when the class loads.
 */
package app.input;

import com.apollographql.apollo3.api.ObjectType;

public abstract class AdRequestType {
   /**
    * Object type named "AdRequest".
    */
   public static final ObjectType type = new ObjectType.Builder("AdRequest").build();
}

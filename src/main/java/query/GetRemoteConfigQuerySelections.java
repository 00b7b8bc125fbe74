/*
 * Holds the compiled Apollo selection set for the getRemoteConfig query. It has one root field of
 * RemoteConfigType, whose input argument is bound to the operation variable named input.
 */
package query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.apollographql.apollo3.api.CustomScalarType;

import app.input.BooleanScalarType;
import app.input.LongScalarType;
import app.input.RemoteConfigType;
import app.input.StringScalarType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class GetRemoteConfigQuerySelections {
   public static final List<CompiledSelection> fields;

   static {
      CustomScalarType stringType = StringScalarType.type;
      // The fields displayTag, displayTagMacro and active are declared non-null. The field resAt
      // may be null and, through LongScalarType, maps to kotlin.Any.
      fields = CollectionsKt.listOf((
         new CompiledField.Builder("getRemoteConfig", RemoteConfigType.type))
            .arguments(CollectionsKt.listOf((
               new CompiledArgument.Builder("input", new CompiledVariable("input")))
                  .build()))
            .selections(CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("displayTag", new CompiledNotNullType(stringType)).build(), new CompiledField.Builder("displayTagMacro", new CompiledNotNullType(stringType)).build(), new CompiledField.Builder("active", new CompiledNotNullType(BooleanScalarType.type)).build(), new CompiledField.Builder("resAt", LongScalarType.type).build()}))
            .build()
      );
   }
}

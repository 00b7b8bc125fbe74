/*
 * Holds the compiled Apollo selection for requestAds, a root field that returns a list of
 * AdRequestType and takes its input argument from the operation variable input. Each list item
 * carries a narrower field set than the single-ad requestAd selection.
 */
package query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.input.AdRequestType;
import app.input.IdScalarType;
import app.input.IntScalarType;
import app.input.StringScalarType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class RequestAdsQuerySelections {
   /**
    * Only id is non-null. The fields format (Int), creative, callToAction and destinationURL are
    * nullable, and the list itself is not wrapped non-null.
    */
   public static final List<CompiledSelection> fields = CollectionsKt.listOf(
         new CompiledField.Builder("requestAds", new CompiledListType(AdRequestType.type))
            .arguments(CollectionsKt.listOf(new CompiledArgument.Builder("input", new CompiledVariable("input")).build()))
            .selections(
               CollectionsKt.listOf(
                  new CompiledField[]{
                     new CompiledField.Builder("id", new CompiledNotNullType(IdScalarType.type)).build(),
                     new CompiledField.Builder("format", IntScalarType.type).build(),
                     new CompiledField.Builder("creative", StringScalarType.type).build(),
                     new CompiledField.Builder("callToAction", StringScalarType.type).build(),
                     new CompiledField.Builder("destinationURL", StringScalarType.type).build()
                  }
               )
            )
            .build()
   );
}

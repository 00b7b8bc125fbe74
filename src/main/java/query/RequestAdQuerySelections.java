/*
 * Describes the compiled Apollo selection set for fetching one ad. The requestAd root field
 * returns AdRequestType and binds its input argument to the operation variable input. Its nested
 * profile and extra fields reuse the sub-selection lists built first in the static block, so those
 * lists must exist before the root field is assembled.
 */
package query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.input.AdRequestType;
import app.input.ExtraType;
import app.input.IdScalarType;
import app.input.IntScalarType;
import app.input.ProfileType;
import app.input.StringScalarType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class RequestAdQuerySelections {
   public static final List<CompiledSelection> fields;

   static {
      // Sub-selection for the profile object: three strings with no non-null wrapper, so any of
      // them may be absent from a response.
      List profileFields = CollectionsKt.listOf(
         new CompiledField[]{
            new CompiledField.Builder("displayLogo", StringScalarType.type).build(),
            new CompiledField.Builder("displayName", StringScalarType.type).build(),
            new CompiledField.Builder("link", StringScalarType.type).build()
         }
      );
      // Sub-selection applied to each element of extra. Because extra is a CompiledListType, every
      // item in the list is read with these two nullable string fields, id and text.
      List extraFields = CollectionsKt.listOf(
         new CompiledField[]{
            new CompiledField.Builder("id", StringScalarType.type).build(), new CompiledField.Builder("text", StringScalarType.type).build()
         }
      );
      // Of the seventeen selected fields, only id is wrapped in CompiledNotNullType. All the
      // others may come back null, including action and format as Int. Of these, profile nests
      // profileFields and extra nests extraFields.
      fields = CollectionsKt.listOf(
            new CompiledField.Builder("requestAd", AdRequestType.type)
               .arguments(CollectionsKt.listOf(new CompiledArgument.Builder("input", new CompiledVariable("input")).build()))
               .selections(
                  CollectionsKt.listOf(
                     new CompiledField[]{
                        new CompiledField.Builder("id", new CompiledNotNullType(IdScalarType.type)).build(),
                        new CompiledField.Builder("creative", StringScalarType.type).build(),
                        new CompiledField.Builder("action", IntScalarType.type).build(),
                        new CompiledField.Builder("format", IntScalarType.type).build(),
                        new CompiledField.Builder("icon", StringScalarType.type).build(),
                        new CompiledField.Builder("cover", StringScalarType.type).build(),
                        new CompiledField.Builder("advertiser", StringScalarType.type).build(),
                        new CompiledField.Builder("advertiserURL", StringScalarType.type).build(),
                        new CompiledField.Builder("body", StringScalarType.type).build(),
                        new CompiledField.Builder("headline", StringScalarType.type).build(),
                        new CompiledField.Builder("callToAction", StringScalarType.type).build(),
                        new CompiledField.Builder("destinationURL", StringScalarType.type).build(),
                        new CompiledField.Builder("accountTag", StringScalarType.type).build(),
                        new CompiledField.Builder("creativeTag", StringScalarType.type).build(),
                        new CompiledField.Builder("profile", ProfileType.type).selections(profileFields).build(),
                        new CompiledField.Builder("extra", new CompiledListType(ExtraType.type)).selections(extraFields).build(),
                        new CompiledField.Builder("asset", StringScalarType.type).build()
                     }
                  )
               )
               .build()
      );
   }
}

/*
 * Holds the compiled Apollo selection for the invoke mutation. The root field returns ResultType,
 * takes its input argument from the operation variable input, and selects only a non-null message
 * string, so callers get nothing else back from this operation.
 */
package query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.input.ResultType;
import app.input.StringScalarType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class InvokeMutationSelections {
   public static final List<CompiledSelection> fields = CollectionsKt.listOf(
         new CompiledField.Builder("invoke", ResultType.type)
            .arguments(CollectionsKt.listOf(new CompiledArgument.Builder("input", new CompiledVariable("input")).build()))
            .selections(CollectionsKt.listOf(new CompiledField.Builder("message", new CompiledNotNullType(StringScalarType.type)).build()))
            .build()
   );
}

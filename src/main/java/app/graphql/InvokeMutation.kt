/*
 * Describes the Invoke mutation for the Apollo client. It carries an optional input, serializes it
 * only when set, and parses the returned message through InvokeDataAdapter into
 * InvokeMutationData.
 */
package app.graphql

import app.adapter.InvokeInputAdapter
import app.ads.adapters.InvokeDataAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import app.input.InvokeInput
import app.input.MutationType
import query.InvokeMutationSelections

/**
 * Optional<InvokeInput?> has three states: Absent leaves the variable out, Present(null) sends an
 * explicit null, and Present(value) sends the object. The document declares InvokeInput without !,
 * so all three are allowed.
 */
public data class InvokeMutation(
  public val input: Optional<InvokeInput?>,
) : Mutation<InvokeMutationData> {
  public override fun id(): String =
      "05f259ead165d58c33c408fe1ab925e4313946cf43887124bdc51334e506c3cd"

  public override fun document(): String =
      "mutation Invoke(\$input: InvokeInput) { invoke(input: \$input) { message } }"

  public override fun name(): String = "Invoke"

  override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters): Unit {
    // The optional input is only written when a value is present
    if (input is Optional.Present) {
      writer.name("input")
      // nullable().present() unwraps Optional.Present and writes null when it holds null, so
      // Present(null) produces "input": null rather than an omitted key.
      InvokeInputAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, input)
    }
  }

  public override fun rootField(): CompiledField =
      CompiledField.Builder("data", MutationType.type).selections(InvokeMutationSelections.fields).build()

  public override fun adapter(): Adapter<InvokeMutationData> = InvokeDataAdapter.obj()
}

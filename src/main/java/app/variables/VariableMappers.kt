/*
 * Maps each parsed variable declaration to the runtime Variable of the matching kind, copying its
 * name and value.
 */
package app.variables

import data.Variable
import schema.VariableDeclaration

/**
 * A when expression without else must be exhaustive, so a new declaration subtype fails
 * compilation until it gets a branch here. Number maps to DoubleVariable.
 */
internal fun VariableDeclaration.toVariable(): Variable = when (this) {
    is VariableDeclaration.Bool -> Variable.BooleanVariable(name = this.content.name, value = this.content.value)
    is VariableDeclaration.Integer -> Variable.IntegerVariable(name = this.content.name, value = this.content.value)
    is VariableDeclaration.Number -> Variable.DoubleVariable(name = this.content.name, value = this.content.value)
    is VariableDeclaration.Str -> Variable.StringVariable(name = this.content.name, value = this.content.value)
    is VariableDeclaration.Color -> Variable.ColorVariable(name = this.content.name, value = this.content.value)
    is VariableDeclaration.Url -> Variable.UrlVariable(name = this.content.name, value = this.content.value)
}

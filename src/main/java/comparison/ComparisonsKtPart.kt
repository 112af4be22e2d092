/*
 * Declares an empty internal class in the comparison package.
 */
package comparison

internal class ComparisonsKtPart

/*
 * Thirty-two symbols, digits then letters without I, L, O and U, indexed by a 5-bit value.
 */
package app.ui;

public abstract class Base32Alphabet {
   public static final char[] alphabet = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'V', 'W', 'X', 'Y', 'Z'};
}

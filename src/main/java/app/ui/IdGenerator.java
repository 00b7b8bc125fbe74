/*
 * Produces time-ordered unique IDs by slicing a timestamp and random bytes into 5-bit groups, each
 * looked up in Base32Alphabet.
 */
package app.ui;

import kotlin.random.Random;

public abstract class IdGenerator {
   // Builds a 26-character ULID: 10 characters of millisecond time followed by 16 characters of random data, in Crockford Base32.
   public static String generate() {
      long timestamp = System.currentTimeMillis();
      byte[] entropy = Random.Default.nextBytes(10);
      // The time must fit in 48 bits (0 to 2^48−1) and at least 10 random bytes are needed;
      // otherwise the else branch throws IllegalArgumentException.
      if (timestamp >= 0L && timestamp <= 281474976710655L && entropy != null && entropy.length >= 10) {
         char[] chars = new char[26];
         // Ten characters take 5 bits each, from bit 49 down to bit 0. Because the time is below
         // 2^48, this first index is at most 7. For timestamp 1, chars 0–8 are '0' and char 9 is
         // '1'.
         chars[0] = Base32Alphabet.alphabet[(int)(timestamp >>> 45) & 31];
         chars[1] = Base32Alphabet.alphabet[(int)(timestamp >>> 40) & 31];
         chars[2] = Base32Alphabet.alphabet[(int)(timestamp >>> 35) & 31];
         chars[3] = Base32Alphabet.alphabet[(int)(timestamp >>> 30) & 31];
         chars[4] = Base32Alphabet.alphabet[(int)(timestamp >>> 25) & 31];
         chars[5] = Base32Alphabet.alphabet[(int)(timestamp >>> 20) & 31];
         chars[6] = Base32Alphabet.alphabet[(int)(timestamp >>> 15) & 31];
         chars[7] = Base32Alphabet.alphabet[(int)(timestamp >>> 10) & 31];
         chars[8] = Base32Alphabet.alphabet[(int)(timestamp >>> 5) & 31];
         chars[9] = Base32Alphabet.alphabet[(int)timestamp & 31];
         // The 80 random bits split into 16 five-bit groups. The & 255 turns a signed byte into
         // 0–255 before the shift, so byte 0xFF gives 255 >>> 3 = 31, which is 'Z'.
         chars[10] = Base32Alphabet.alphabet[(short)(entropy[0] & 255) >>> 3];
         // A group that straddles two bytes joins the low bits of one byte with the high bits of
         // the next. The final & 31 drops the sign-extended bits left by shifting a negative byte.
         chars[11] = Base32Alphabet.alphabet[(entropy[0] << 2 | (short)(entropy[1] & 255) >>> 6) & 31];
         chars[12] = Base32Alphabet.alphabet[(short)(entropy[1] & 255) >>> 1 & 31];
         chars[13] = Base32Alphabet.alphabet[(entropy[1] << 4 | (short)(entropy[2] & 255) >>> 4) & 31];
         chars[14] = Base32Alphabet.alphabet[(entropy[2] << 1 | (short)(entropy[3] & 255) >>> 7) & 31];
         chars[15] = Base32Alphabet.alphabet[(short)(entropy[3] & 255) >>> 2 & 31];
         chars[16] = Base32Alphabet.alphabet[(entropy[3] << 3 | (short)(entropy[4] & 255) >>> 5) & 31];
         chars[17] = Base32Alphabet.alphabet[entropy[4] & 31];
         chars[18] = Base32Alphabet.alphabet[(short)(entropy[5] & 255) >>> 3];
         chars[19] = Base32Alphabet.alphabet[(entropy[5] << 2 | (short)(entropy[6] & 255) >>> 6) & 31];
         chars[20] = Base32Alphabet.alphabet[(short)(entropy[6] & 255) >>> 1 & 31];
         chars[21] = Base32Alphabet.alphabet[(entropy[6] << 4 | (short)(entropy[7] & 255) >>> 4) & 31];
         chars[22] = Base32Alphabet.alphabet[(entropy[7] << 1 | (short)(entropy[8] & 255) >>> 7) & 31];
         chars[23] = Base32Alphabet.alphabet[(short)(entropy[8] & 255) >>> 2 & 31];
         chars[24] = Base32Alphabet.alphabet[(entropy[8] << 3 | (short)(entropy[9] & 255) >>> 5) & 31];
         chars[25] = Base32Alphabet.alphabet[entropy[9] & 31];
         return new String(chars);
      } else {
         throw new IllegalArgumentException("Time is too long, or entropy is less than 10 bytes or null");
      }
   }
}

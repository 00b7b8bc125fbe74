package app.ui

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric like the other tests: kotlin.random probes android.os.Build on first use, and
// outside the sandbox that leaves Build unusable for the tests run after it in the same JVM.
@RunWith(RobolectricTestRunner::class)
class IdGeneratorTest {
    @Test
    fun everyRandomCharacterCarriesFiveBits() {
        val ids = List(200) { IdGenerator.generate() }
        // Characters 10 to 25 encode the 80 random bits, 5 bits each: each takes many values.
        for (i in 10 until 26) {
            assertTrue("character $i", ids.map { it[i] }.toSet().size > 4)
        }
    }
}

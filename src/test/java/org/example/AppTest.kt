/*
 * Checks that main prints exactly the greeting, by capturing standard output.
 */
package org.example

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class AppTest {
    @Test
    fun mainPrintsHelloWorld() {
        val out = ByteArrayOutputStream()
        val saved = System.out
        System.setOut(PrintStream(out, true, "UTF-8"))
        try {
            main()
        } finally {
            // Restored in finally so that a failing main never leaves System.out redirected.
            System.setOut(saved)
        }
        // trim drops the line break that println adds.
        assertEquals("Hello World!", out.toString("UTF-8").trim())
    }
}

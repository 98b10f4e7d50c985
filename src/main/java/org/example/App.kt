/*
 * Provides a constant greeting through a getter, so App stores no backing field.
 */
package org.example

class App {
    val greeting: String
        get() {
            return "Hello World!"
        }
}

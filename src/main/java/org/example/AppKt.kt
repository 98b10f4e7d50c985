/*
 * Runs as the static main of class AppKt, printing a new App's greeting to standard output.
 */
@file:JvmName("AppKt")

package org.example

fun main() {
    println(App().greeting)
}

/*
 * Runs initSettings to completion with runBlocking, then starts MyApp.
 */
package org.tornetor

import config.initSettings
import kotlinx.coroutines.runBlocking

fun main() {
    runBlocking { initSettings() }
    MyApp().start()
}

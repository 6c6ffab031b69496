package com.cleversolutions.internal

/**
 * The SDK's recent log lines, reported with an ANR. A closed fullscreen ad clears them, so a
 * report holds what came after it.
 */
internal object Diagnostics {

    private const val MAX_LINES = 50
    private val lines = ArrayDeque<String>()

    @Synchronized
    fun record(line: String) {
        if (lines.size == MAX_LINES) lines.removeFirst()
        lines.addLast(line)
    }

    @Synchronized
    fun dump(): String = lines.joinToString("\n")

    @Synchronized
    fun clearState() {
        lines.clear()
    }
}

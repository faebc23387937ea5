/*
 * Throwable subclass carrying only a message; catch blocks for Exception do not catch it.
 */
package net.zalrenia.scanner.domain.exception

class CheckInNotFoundException(message: String) : Throwable(message)

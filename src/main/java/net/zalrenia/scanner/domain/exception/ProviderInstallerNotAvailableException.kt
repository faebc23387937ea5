/*
 * Throwable with no message or cause; catch clauses for Exception miss it too.
 */
package net.zalrenia.scanner.domain.exception

class ProviderInstallerNotAvailableException : Throwable()

/*
 * Holds a check-in id together with a hash string, both required.
 */
package net.zalrenia.scanner.domain

class LinkData(val checkInId: String, val hash: String)

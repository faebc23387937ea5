/*
 * Lists the connection kinds: none, Wi-Fi or cellular.
 */
package net.zalrenia.scanner.domain

enum class NetworkType { NONE, WIFI, CELLULAR }

/*
 * Treats a CurrentCheckIn as set only when its main id is non-blank.
 */
@file:JvmName("CheckInStorageInteractorKt")

package net.zalrenia.scanner.interactor

fun CurrentCheckIn.isNotEmpty(): Boolean {
    return main.isNotBlank()
}

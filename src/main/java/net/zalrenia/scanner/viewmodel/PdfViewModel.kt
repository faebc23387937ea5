/*
 * Declares an empty view-model class with no members or behaviour.
 */
package net.zalrenia.scanner.viewmodel

class PdfViewModel

/*
 * Pairs a Material TextInputLayout with its EditText, both looked up by id in an activity or a
 * view. Both ids must resolve, because neither field accepts null.
 */
package net.zalrenia.scanner.domain

import android.app.Activity
import android.view.View
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

data class InputWrapper(val layout: TextInputLayout, val edit: EditText) {

    constructor(activity: Activity, layoutId: Int, editId: Int)
            : this(
        activity.findViewById<TextInputLayout>(layoutId),
        activity.findViewById<EditText>(editId)
    )

    constructor(view: View, layoutId: Int, editId: Int)
            : this(
        view.findViewById<TextInputLayout>(layoutId),
        view.findViewById<EditText>(editId)
    )
}

/*
 * Holds one bottom bar entry's icon, which is looked up once from a drawable resource when the
 * item is constructed.
 */
package net.zalrenia.scanner.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

class BottomBarItem(context: Context, @DrawableRes iconRes: Int) {
    val icon: Drawable? = ContextCompat.getDrawable(context, iconRes)

    companion object {
        const val TAG = "BottomBarItem"
    }
}

/*
 * Click listener whose onClick ignores the view and does nothing.
 */
package com.mellatix.crmapiautodialer

import android.view.View

class NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}

/*
 * Shows the custom-prefix field only when spinner index 4 is selected, and refills it with
 * preficscd each time. Any earlier edits are overwritten. Every other selection hides the field.
 */
package com.mellatix.crmapiautodialer

import android.view.View
import android.widget.AdapterView
import android.widget.EditText

class PrefixSpinnerListener(
    private val edtcustome: EditText,
    private val preficscd: String
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(av: AdapterView<*>, view: View?, index: Int, l: Long) {
        println("spinner pos==$index")
        if (index == 4) {
            edtcustome.visibility = View.VISIBLE
            edtcustome.setText("$preficscd")
        } else {
            edtcustome.visibility = View.GONE
        }
    }

    override fun onNothingSelected(av: AdapterView<*>) {
    }
}

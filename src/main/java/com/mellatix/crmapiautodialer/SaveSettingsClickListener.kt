/*
 * Validates the read seconds and saves the settings dialog's values to default shared preferences:
 * spinner position, read seconds, auto delay, prefix code and the remark flag. The dialog then
 * closes. Spinner position 4 matches the custom-prefix field shown by PrefixSpinnerListener.
 */
package com.mellatix.crmapiautodialer

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.preference.PreferenceManager

class SaveSettingsClickListener(
    private val edtreadsectimer: EditText,
    private val spinprefics: Spinner,
    private val activity: MainActivity,
    private val edtcustomesec: EditText,
    private val edtcustome: EditText,
    private val chkboxremarkdlg: CheckBox
) : View.OnClickListener {

    override fun onClick(v: View) {

        // Read seconds is required. Blank, non-digit or out-of-range input only sets an error on
        // the field and saves nothing.
        val strEdtSec = edtreadsectimer.text.toString().trim()
        // toIntOrNull accepts a leading sign, so a value such as -5 is saved as given.
        val nSec = strEdtSec.toIntOrNull()
        if (nSec != null) {

            val pos = spinprefics.selectedItemPosition

            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val editor = prefs.edit()
            editor.putInt(Config.SPIN_POS_PREFERENCE, pos)
            editor.putInt(Config.PREF_READ_SECOND, nSec)
            val mDelay = edtcustomesec.text.toString().trim()

            // A blank auto delay falls back to "5". Non-blank text is stored as typed, without
            // checking that it is a number.
            if (mDelay.length > 0) {
                editor.putString(Config.PREF_AUTO_SECOND, mDelay)
            } else {
                editor.putString(Config.PREF_AUTO_SECOND, "5")
            }

            // Example: position 0 stores an empty prefix and 4 stores the custom field's trimmed
            // text. Any other position, say 2, stores preficsarray[2], so the array must cover
            // every spinner position.
            if (pos == 0) {
                editor.putString(Config.PREFICS_CODE_PREFERENCE, "")
            } else if (pos == 4) {
                val customprefcode = edtcustome.text.toString().trim()
                editor.putString(Config.PREFICS_CODE_PREFERENCE, customprefcode)
            } else {
                val a1 = activity.preficsarray[pos]
                editor.putString(Config.PREFICS_CODE_PREFERENCE, a1)
            }
            // commit writes synchronously. The remark flag is then committed through a second
            // editor on the same preferences.
            editor.commit()

            val bRemarkDlg = chkboxremarkdlg.isChecked

            val preff = PreferenceManager.getDefaultSharedPreferences(activity)
            val editor1 = preff.edit()
            editor1.putBoolean(Config.PREFS_REMARKDIALOG, bRemarkDlg)
            editor1.commit()

            // The dialog closes only after both commits, and settingsDialog must be non-null.
            activity.settingsDialog!!.dismiss()
        } else {
            edtreadsectimer.error = "Invalid Seconds."
        }//end else
    }
}

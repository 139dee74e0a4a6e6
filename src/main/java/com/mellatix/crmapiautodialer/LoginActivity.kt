/*
 * Shows a login form prefilled from default shared preferences, checks for contact, phone, call
 * log and storage or media permissions, and sends the entered credentials to a login URL built
 * from Config.LoginAPI. The click handler validates the fields and saves them to preferences. It
 * then starts JSONAsyncTask on the thread pool. The task fills the activity's arraylist from the
 * JSON array response on a background thread, and onPostExecute reads its first element on the UI
 * thread. On a SUCCESS response the API key and user id are stored, this activity finishes and
 * DashboardActivity starts with the autodial count; any other outcome is reported in a toast.
 */
package com.mellatix.crmapiautodialer

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermissionUtil
import com.gun0912.tedpermission.normal.TedPermission
import java.net.URLEncoder
import java.util.ArrayList
import org.json.JSONArray

class LoginActivity : Activity() {
    private lateinit var txtUserId: EditText
    private lateinit var txtPassword: EditText
    private lateinit var txtUrl: EditText
    private lateinit var btnLoginOK: Button
    private lateinit var chkRemember: CheckBox
    /**
     * Written by JSONAsyncTask.doInBackground and read by onPostExecute; it is cleared at the
     * start of each request, so only the latest response is examined.
     */
    private val arraylist: MutableList<ModelClassLogin> = ArrayList()
    /**
     * Given to TedPermission when a required permission is missing; it only prints the result, and
     * the login button does not depend on what was granted.
     */
    var permissionlistener: PermissionListener = LoginPermissionListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val policy = StrictMode.ThreadPolicy.Builder()
                .permitAll().build()

        // permitAll lifts StrictMode's thread checks, so disk and network calls on the main thread
        // are not flagged.
        StrictMode.setThreadPolicy(policy)
        txtUserId = findViewById<EditText>(R.id.txtUserId)
        txtPassword = findViewById<EditText>(R.id.txtPassword)
        txtUrl = findViewById<EditText>(R.id.txtUrl)
        btnLoginOK = findViewById<Button>(R.id.btnLoginOK)
        chkRemember = findViewById<CheckBox>(R.id.chkbxSave)

        val pref = PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
        // Values from the last login attempt; the host falls back to a preset default and
        // remember-me to false when nothing is stored.
        val UserName = pref.getString(Config.PREF_USER_NAME, "")
        val UserPassword = pref.getString(Config.PREF_PASSWORD, "")
        val HostURL = pref.getString(Config.PREF_HOSTURL, "crm-api.example")
        val rememberMe = pref.getBoolean(Config.PREF_REMEMBER, false)
        txtUrl.setText(HostURL)
        chkRemember.setChecked(rememberMe)
        // The saved user name and password are shown only when remember-me was ticked; otherwise
        // both fields start empty even though the user name is still stored.
        if (chkRemember.isChecked()) {
            txtUserId.setText(UserName)
            txtPassword.setText(UserPassword)
        } else {
            txtUserId.setText("")
            txtPassword.setText("")
        }
        try {
            // From Android 13 the storage permissions give way to the three READ_MEDIA
            // permissions, so the checked set depends on the SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // isGranted is true only when every listed permission is granted; if any one is
                // missing, the whole set is passed to TedPermission.
                if (TedPermissionUtil.isGranted(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_VIDEO
                    )
                ) {
                    println("alll granted==============")
                } else {
                    println("notttt granted==============")
                    TedPermission.create()
                            .setPermissionListener(permissionlistener)
                            .setPermissions(
                                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_CALL_LOG,
                                    Manifest.permission.CALL_PHONE,
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_AUDIO,
                                    Manifest.permission.READ_MEDIA_VIDEO
                            )
                            .check()
                }
            } else {
                if (TedPermissionUtil.isGranted(
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_CALL_LOG,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                ) {
                    println("alll granted==============")
                } else {
                    println("notttt granted==============")
                    TedPermission.create()
                            .setPermissionListener(permissionlistener)
                            .setPermissions(
                                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_CALL_LOG,
                                    Manifest.permission.CALL_PHONE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                            .check()
                }
            }
        } catch (e: Exception) {
            // A failure during the permission check is only printed, so the click handler below is
            // still attached.
            e.printStackTrace()
        }
        btnLoginOK.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val UserName = txtUserId.getText().toString().trim()
                val UserPwd = txtPassword.getText().toString().trim()
                val HostUrl = txtUrl.getText().toString().trim()
                val Remember = chkRemember.isChecked()
                // The host must be at least 3 characters after trimming, then the user name and
                // password must be non-empty; checks run in that order, so only the first failing
                // field is reported.
                if (HostUrl.length > 2) {
                    if (UserName.length > 0) {
                        if (UserPwd.length > 0) {
                            val prefs = PreferenceManager
                                    .getDefaultSharedPreferences(this@LoginActivity)
                            val editor = prefs.edit()
                            editor.putString(Config.PREF_USER_NAME, UserName)
                            // The password is stored only with remember-me, while the user name
                            // and host are stored either way; PREF_OUTGOING and PREF_KEY are reset
                            // to empty on every attempt.
                            editor.putString(Config.PREF_PASSWORD, if (Remember) UserPwd else "")
                            editor.putString(Config.PREF_HOSTURL, HostUrl)
                            editor.putBoolean(Config.PREF_REMEMBER, Remember)
                            editor.putString(Config.PREF_OUTGOING, "")
                            editor.putString(Config.PREF_KEY, "")
                            // commit writes synchronously, so the values are saved before the
                            // request starts.
                            editor.commit()
                            // User name and password are URL-encoded so spaces or & cannot break
                            // the query, for example "a b" becomes "a+b"; the host is inserted as
                            // typed.
                            val loginURL = Config.LoginAPI
                                    .replace("<username>", URLEncoder.encode(UserName, "UTF-8"))
                                    .replace("<password>", URLEncoder.encode(UserPwd, "UTF-8"))
                                    .replace("<host>", HostUrl)
                            // the password part of the URL is kept out of the log
                            println("loginURL-->" + loginURL.substringBefore("&password="))
                            // THREAD_POOL_EXECUTOR lets the task run in parallel with other
                            // AsyncTasks instead of waiting in the default serial queue.
                            JSONAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginURL)
                        } else {
                            Toast.makeText(this@LoginActivity, "Invalid Password.", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(this@LoginActivity, "Invalid User Name", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this@LoginActivity, "Invalid Host URL", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    // Called when the hardware back button is pressed, call finish() to kill this activity:
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // finish ends this activity and moveTaskToBack sends the whole task to the background;
        // returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish() // End your activity
            moveTaskToBack(true) // Hide your activity
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Performs the login request in the background and acts on the result on the UI thread,
     * sharing the activity's arraylist between the two steps.
     */
    inner class JSONAsyncTask : AsyncTask<String?, Void?, Boolean>() {
        /**
         * The dialog is shown in onPreExecute and dismissed in onPostExecute whatever the outcome.
         */
        private val dialog = ProgressDialog(this@LoginActivity)
        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setMessage("Please Wait")
            dialog.show()
        }

        /**
         * Returns true on both paths, so failure shows only through arraylist: empty if the fetch
         * or parse failed early, or holding the elements parsed before an exception.
         */
        override fun doInBackground(vararg params: String?): Boolean {
            return try {
                println("url===" + params[0]?.substringBefore("&password="))
                arraylist.clear()
                val result = CustomHttpClient.executeHttpGet(params[0])
                // the response carries the API key, so only its size is logged
                println("Line===>" + result?.length)
                // Anything that does not parse as a JSON array throws here and lands in the catch
                // with an empty list.
                val jsonArray = JSONArray(result)
                println("length is: " + jsonArray.length())
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    println("location at: $i")
                    val modelClassLogin = ModelClassLogin()
                    // getString throws if responseCode, userId, ApiKey or tallycalleName is
                    // missing, which stops the loop; AutodialCount uses optInt and defaults to 0.
                    modelClassLogin.responseCode = jsonObject.getString("responseCode")
                    modelClassLogin.userId = jsonObject.getString("userId")
                    modelClassLogin.apiKey = jsonObject.getString("ApiKey")
                    modelClassLogin.tallycalleName = jsonObject.getString("tallycalleName")
                    modelClassLogin.autodialCount = jsonObject.optInt("AutodialCount", 0)
                    arraylist.add(modelClassLogin)
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        }

        /**
         * The result flag is ignored; only the first element of arraylist decides what happens.
         */
        override fun onPostExecute(result: Boolean) {
            println("adapter size====> " + arraylist.size)
            dialog.dismiss()
            try {
                if (arraylist.size > 0) {
                    try {
                        val login = arraylist[0]
                        // Uppercasing and trimming, then comparing without case, means a response
                        // code of " success " becomes "SUCCESS" and matches.
                        val Responsecode = login.responseCode!!.uppercase().trim()
                        if (Responsecode.equals("SUCCESS", ignoreCase = true)) {
                            try {
                                val TellyCallerName = login.tallycalleName!!.trim()
                                val Api_Key = login.apiKey
                                val UserId = login.userId
                                val AutodialCount = login.autodialCount
                                // The greeting shows the caller name and the normalized response
                                // code on separate lines.
                                val procode = "Welcome $TellyCallerName\n$Responsecode"
                                Toast.makeText(this@LoginActivity, procode, Toast.LENGTH_LONG).show()
                                val editor = PreferenceManager.getDefaultSharedPreferences(this@LoginActivity).edit()
                                // The API key and user id saved here are the values later screens
                                // can read from preferences.
                                editor.putString(Config.PREF_APIKEY, Api_Key)
                                editor.putString(Config.PREF_TELLYID, UserId)
                                editor.commit()
                                // Finishing first removes the login screen from the back stack;
                                // startActivity still works afterwards.
                                finish()
                                val dash_intent = Intent(this@LoginActivity, DashboardActivity::class.java)
                                // Sent as an Int extra named AutodialCount, which is 0 when the
                                // response omitted it.
                                dash_intent.putExtra("AutodialCount", AutodialCount)
                                startActivity(dash_intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // Any code other than SUCCESS is shown uppercased and trimmed, for
                            // example "Login Fail. INVALID".
                            Toast.makeText(this@LoginActivity, "Login Fail. $Responsecode", Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // An empty list means the request or parse failed, the array had no elements,
                    // or the first element lacked a required field.
                    Toast.makeText(this@LoginActivity, "Unable to fetch data from server", Toast.LENGTH_LONG)
                            .show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

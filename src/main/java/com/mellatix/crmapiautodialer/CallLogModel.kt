/*
 * Holds one call-log entry as mutable fields. Its companion names a table and the column keys for
 * storing such entries. Every field is a nullable string except isBlocked, which starts false.
 */
package com.mellatix.crmapiautodialer

class CallLogModel {


    /**
     * These keys are var, so any code can reassign them at runtime, and every later reader then
     * sees the new name.
     */
    companion object {
        var TABLE_CONTACT = "contact_tbl"
        var CONTACT_NAME = "contact_name"
        var CONTACT_NUMBER = "contact_number"
        var CALL_TYPE = "call_type"
        var CALL_DATE = "call_date"
        var CALL_TIME_STAMP = "call_time_stamp"
        var CALL_DURATION = "call_duration"
        var PROFILE_URL = "profile_uri"
    var IS_BLOCKED = "is_blocked"

  var IS_CALLLOGUPLOD = "is_uploaded"
       var CONTACT_ID = "contact_id"
    }

    var cntName: String? = null
    var phoneNo: String? = null
    var callType: String? = null
    var dateTime: String? = null
    var duration: String? = null
    var timeStamp: String? = null
    var profileUri: String? = null
    var isBlocked: Boolean = false
    var isUpload: String? = null
    var cntId: String? = null
}

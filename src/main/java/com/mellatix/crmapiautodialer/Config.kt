/*
 * Gathers the endpoint templates, preference keys and shared in-memory lists the app uses. Each
 * API constant is an HTTPS template: the angle-bracket tokens, such as <host>, <username> and
 * <tallycalid>, must be replaced before the URL can be used. The PREF_ names are SharedPreferences
 * keys. CallReceiver, for one, writes PREF_OUTGOING and PREF_KEY. The four lists are global
 * mutable state held by this object.
 */
package com.mellatix.crmapiautodialer

object Config {
    /**
     * A bare host with no scheme, unlike the full templates below.
     */
    const val LoginURL = "api.crm.example"
    const val DEFAULT_STORAGE_LOCATION = "/AutoLead"
    const val LoginAPI = "https://<host>/AndroidAutoDialLogin?username=<username>&password=<password>"
    const val GetDateConstantAPI = "https://<host>/GetDailyLeadCount?tallycallerId=<tallycalid>"
    const val GetButtonConstantAPI = "https://<host>/GetAndroidButtonConstant"
    const val AddLeadAPI =
            "https://<host>/AddLeadToAutoDialByDate?tallycallerId=<tallycalid>&mode=<mdst>&seldate=<dt>"
    const val AddRemoveLeadsAPI =
            "https://<host>/addOrRemoveLeadsFromAutoDial?tallycallerId=<tallycalid>&status=<st>"
    const val GetLeadAPI = "https://<host>/GetMyLead?tallycalleName=<username>&mode=AUTO_DIAL"
    const val GetEterateLeadAPI = "https://<host>/ReEterate?tallycalleName=<username>&flag=<flg>"
    const val CallCDAPI = "https://<host>/AutoDialLog?responseId=<rid>&tallycallerName=<username>"
    const val schedul_update_url = "https://<host>/updateSheduleDateAPI?leadid=<leadid>&shDate=<dt>"
    const val add_feedback_sucees_status_url =
            "https://<host>/GetSuccessStatusAPI?tallycallerId=<tallycalid>"
    const val add_feedback_lead_status_url =
            "https://<host>/GetLeadProcessState?tallycallerId=<tallycalid>"
    /**
     * reqfollowupTime=0 and followupType=OutBound are fixed in the template. Free text such as
     * remark needs URL-encoding before substitution, or a space or & would break the query string.
     */
    const val add_feedback_sucees_url =
            "https://<host>/AndroidAutoDialSuccessRemark?tallycalleName=<talycallername>&Close=<clyn>&callingTime=<caltime>&remark=<remark>&sheduleTime=<scheduldatetime>&newStatus=<newstatus>&audoiFilePath=<audiofilepath>&callDuration=<calduration>&leadId=<leadid>&callStatus=<calstatus>&reqfollowupTime=0&followupType=OutBound&successStatus=<sucst>&leadState=<leadst>"
    /**
     * This template identifies the caller by tallycallerId rather than tallycalleName. Its status
     * token is <callstatus>, not <calstatus>, so substitution must use each template's exact
     * token.
     */
    const val add_feedback_fail_url =
            "https://<host>/AndroidAutoDialFailFollowUp?tallycallerId=<tallycalid>&Close=<clyn>&callingTime=<caltime>&sheduleTime=<scheduldatetime>&newStatus=<newstatus>&followupType=OutBound&callStatus=<callstatus>&leadId=<leadid>"
    /**
     * The only token here is <host>; the URL carries no query parameters.
     */
    const val upload_audio_url = "https://<host>/uploadAutoDialAudioFIleAPI"
    const val GetTelecallerAutodialCountAPI =
            "https://<host>/GetTelecallerAutodialCount?telecallerid=<tallycalid>"

    /**
     * These hold key names, not values. Reassigning one moves where every reader and writer of
     * that preference looks.
     */
    var PREF_USER_NAME = "userid"
    var PREF_PASSWORD = "passwd"
    var PREF_REMEMBER = "rememberMe"
    var PREF_APIKEY = "ApiKey"
    var PREF_TELLYID = "tellyid"
    var PREF_SDATE = "sdate"
    var PREF_HOSTURL = "hostingurl"
    var PREF_READ_SECOND = "readdetseconds"
    var PREFS_REMARKDIALOG = "prefremarkdialog"
    var SPIN_POS_PREFERENCE = "spinpos"
    var PREFICS_CODE_PREFERENCE = "preficscode"
    var PREF_AUTO_SECOND = "autoseconds"
    var PREF_DATE = "MyPrefDate"
    var PREF_OUTGOING = "outgoing"
    /**
     * CallReceiver stores "CALL" here when a call goes idle and "" otherwise.
     */
    var PREF_KEY = "key"
    var PREF_LEADID = "leadidpref"
    var PREF_SCHDATE = "schdatepref"
    var URLAUDIO_PREF = "adiourl"
    var PREF_LASTCALLDET = "lastcalldet"
    var PREF_RESPONSEID = "respidpref"
    var PREF_CUSTOM_TITLE = "custometitle"
    var PREF_CUSTOM_MESSAGE = "custommessage"

    @JvmField
    var listChangeStatus: MutableList<String> = ArrayList()
    @JvmField
    var listLeadProcessState: MutableList<String> = ArrayList()
    @JvmField
    var buttonlist: MutableList<ModelButtonConstant> = ArrayList()
    @JvmField
    var datelist: MutableList<ModelDateConstant> = ArrayList()
}

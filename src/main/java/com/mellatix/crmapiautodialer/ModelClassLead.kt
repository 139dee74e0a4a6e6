/*
 * Plain mutable holder for one lead; every value, ids, dates and flags included, is kept as a
 * nullable String with no parsing or checks.
 */
package com.mellatix.crmapiautodialer

/**
 * One lead as GetMyLead returns it. Every field stays null until set.
 */
class ModelClassLead {
    var leaadId: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var categoryId: String? = null
    var email: String? = null
    var mobileNo: String? = null
    var leadProcessStatus: String? = null
    var staffId: String? = null
    var companyId: String? = null
    /**
     * Kept as text, so any code that orders or compares schedules must parse this value itself
     * first.
     */
    var sheduleDate: String? = null
    var createDate: String? = null
    var leadState: String? = null
    var leadType: String? = null
    var tallyCalletId: String? = null
    var autoDial: String? = null
    var companyName: String? = null
    var website: String? = null
    var country: String? = null
    var state: String? = null
    var city: String? = null
}

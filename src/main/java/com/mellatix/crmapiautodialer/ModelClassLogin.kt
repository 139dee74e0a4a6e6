/*
 * Mutable holder of four nullable strings and autodialCount, which defaults to zero.
 */
package com.mellatix.crmapiautodialer

class ModelClassLogin {
    var responseCode: String? = null
    var userId: String? = null
    var apiKey: String? = null
    var autodialCount:Int=0
    var tallycalleName: String? = null
}

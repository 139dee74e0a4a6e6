/*
 * Plain mutable holder for two nullable strings, falg and flag_val.
 */
package com.mellatix.crmapiautodialer

class ModelButtonConstant {
    var falg: String? = null
    var flag_val: String? = null
}

/*
 * Mutable holder pairing nullable mode_name and mode_const strings.
 */
package com.mellatix.crmapiautodialer

class ModelLeadConstant {
    var mode_name: String? = null
    var mode_const: String? = null
}

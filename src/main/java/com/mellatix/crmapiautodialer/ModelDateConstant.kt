/*
 * Mutable holder pairing nullable ctDate and ctCount strings.
 */
package com.mellatix.crmapiautodialer

class ModelDateConstant {
    var ctDate: String? = null
    var ctCount: String? = null
}

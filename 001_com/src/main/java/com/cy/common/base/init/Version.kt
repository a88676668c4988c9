/*
 * Holds one compile-time build label string in a companion constant.
 */
package com.cy.common.base.init

class Version {
    companion object {
        const val name = "1206-bfdfe0db"
    }
}

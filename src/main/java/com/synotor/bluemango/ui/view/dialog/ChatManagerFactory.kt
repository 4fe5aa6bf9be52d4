/*
 * Declares an interface with no members, so implementing it requires no code.
 */
package com.synotor.bluemango.ui.view.dialog

interface ChatManagerFactory {
}

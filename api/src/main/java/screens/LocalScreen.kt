/*
 * Keeps one UiState in a static field shared by all screens.
 */
package screens

import unnamed.UiState

open class LocalScreen(){
    companion object{
        /**
         * Reading it before assignment throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var state:UiState

    }
}

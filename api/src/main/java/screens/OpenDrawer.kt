package screens

import androidx.compose.material3.DrawerState

/**
 * Call from a coroutine; open() suspends until the drawer animation ends.
 */
suspend fun openDrawer(drawerState: DrawerState){
    drawerState.open()
}// opens drawer menu

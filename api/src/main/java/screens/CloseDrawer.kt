package screens

import androidx.compose.material3.DrawerState

/**
 * Suspends until the close animation ends, so call it from a coroutine scope.
 * Suspends while the drawer animates shut; cancelling the caller stops the animation.
 */
suspend fun closeDrawer(drawer: DrawerState) { drawer.close() }

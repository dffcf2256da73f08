package screens

import androidx.compose.material3.DrawerState

/**
 * Suspends while the drawer animates shut; cancelling the caller stops the animation.
 */
suspend fun closeDrawerNine(drawer: DrawerState) { drawer.close() }

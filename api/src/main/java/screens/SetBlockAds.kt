/*
 * Writes the given flag into Config's blockAds property, replacing whatever value it held before.
 */
package screens

import config.Config

suspend fun setBlockAds(it: Boolean) {
    Config.blockAds = it
}

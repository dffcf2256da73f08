/*
 * Writes the given flag into Config's blockIrAds property, replacing whatever value it held
 * before.
 */
package screens

import config.Config

suspend fun setBlockIrAds(it: Boolean) {
    Config.blockIrAds = it
}

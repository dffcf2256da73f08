/*
 * Draws one row for a bought package, with its name, byte allowance and duration on the left and a
 * status on the right. The right side shows either error-coloured text or the traffic and time
 * still left. Each left-side part appears only when its value is non-empty or positive. The
 * right-side status is picked in order: zero remaining time first, then used traffic at or above
 * the total, otherwise the remaining amounts.
 */
package screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import api.requests.models.BoughtPackage

import utils.BytesToString
import utils.SecondsToString

@Composable
fun RowScope.PackageViewRowContent(bp: BoughtPackage) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.padding(0.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (bp.pack.name.isNotEmpty()) {
                Text(
                    text = bp.pack.name,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(6.dp))
            }
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // The icon and the byte label share one condition, so a package with zero bytes
                // hides both together.
                if (bp.pack.bytes > 0) {
                    Icon(
                        imageVector = Icons.Default.Share,
                        contentDescription = null,
                        modifier = Modifier.padding(end=4.dp).height(20.dp)
                    )
                    // Forces left-to-right layout for the byte label only; the surrounding row
                    // keeps the ambient direction.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        PackageShareLabel(bp)
                    }
                }
                // This gap sits outside both conditions, so it is drawn even when one or both
                // sides are hidden.
                Spacer(modifier = Modifier.width(10.dp))
                if (bp.pack.seconds > 0) {
                    Icon(
                        imageVector = Icons.Default.DateRange,
                        contentDescription = null,
                        modifier = Modifier.padding(end=4.dp).height(20.dp)
                    )
                    Text(SecondsToString(bp.pack.seconds), fontWeight = FontWeight.Bold)
                }
            }
        }
        // Weight 1 takes all spare width in the outer Row, pushing the status column to the far
        // end.
        Spacer(modifier = Modifier.weight(1f))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Checked before traffic, so a package with zero time left shows this text even if
            // traffic remains, for example 5 used of 10.
            if (bp.remaining_time == 0L) {
                Text(
                    "منقضی شده",
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold
                )
            } else if (bp.used >= bp.traffic) {
                Text(
                    "به اتمام رسیده",
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold
                )
            } else {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    PackageRemainingLabel(bp)
                }
                Spacer(modifier = Modifier.height(6.dp))
                Text(SecondsToString(bp.remaining_time), fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun PackageShareLabel(bp: BoughtPackage) {
    Text(BytesToString(bp.pack.bytes), fontWeight = FontWeight.Bold)
}

@Composable
private fun PackageRemainingLabel(bp: BoughtPackage) {
    // Only reached when used is below traffic, so for traffic 1000 and used 400 it formats 600.
    Text(BytesToString(bp.traffic - bp.used), fontWeight = FontWeight.Bold)
}

/*
 * Draws a group of two switch rows under a header. Each row is bound to its own caller-owned
 * MutableState<Boolean>. This code reads each state to draw its switch and writes the state's
 * negation when the row is tapped. Recomposition then redraws the switch from the new value.
 */
package screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * The ColumnScope receiver means callers invoke this from inside a column layout. The two flags
 * are independent, so toggling one never changes the other.
 */
@Composable
fun ColumnScope.AdsBlockToggles(
    blockAds: MutableState<Boolean>,
    blockIrAds: MutableState<Boolean>
) {
    Column {
        // Header for the block
        Text(
            text = "تبلیغات",
            modifier = Modifier.padding(8.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Block normal ads switch
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectable(
                    selected = blockAds.value,
                    role = Role.Switch,
                    onClick = { blockAds.value = !blockAds.value },
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With SpaceBetween in the row, this label sits at the start edge and the switch at
            // the end edge.
            Text(
                text = "مسدود سازی تبلیغات",
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.bodyLarge,
            )
            // A null onCheckedChange leaves the switch display-only, so the row's selectable
            // modifier is the single click target. For example, if blockAds is false, tapping
            // anywhere on the row sets it to true and the switch redraws checked.
            Switch(
                checked = blockAds.value,
                modifier =
                Modifier
                    .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 10.dp),
                onCheckedChange = null,
            )
        }
        // Block Iranian ads switch
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectable(
                    selected = blockIrAds.value,
                    role = Role.Switch,
                    onClick = { blockIrAds.value = !blockIrAds.value },
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "مسدود سازی تبلیغات ایرانی",
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.bodyLarge,
            )
            // This switch follows the same pattern as the first row but is bound to blockIrAds
            // instead.
            Switch(
                checked = blockIrAds.value,
                modifier =
                Modifier
                    .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 10.dp),
                onCheckedChange = null,
            )
        }
    }
}

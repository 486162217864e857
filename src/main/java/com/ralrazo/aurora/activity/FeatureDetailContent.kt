/*
 * Pages through the pro feature list with an index held in composition state. The index starts
 * from the clamped banner position and moves only through the two buttons. Each button is disabled
 * at its end of the list, so the index stays a valid position. Closing is left to the caller's
 * onClose.
 */
package com.ralrazo.aurora.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import calendar.agenda.calendarplanner.agendaplanner.R
import qb.ProLayoutConfig

/**
 * One pro feature of [ProLayoutConfig.getFeatures] at a time, starting at [bannerIndex]: its picture,
 * title and subtitle, with buttons to the previous and the next feature.
 */
@Composable
fun FeatureDetailContent(bannerIndex: Int, onClose: () -> Unit) {
    // Remembered, so the list is read once while this content stays composed.
    val features = remember { ProLayoutConfig.getFeatures(true) }
    // Clamped to the list, so bannerIndex 7 with 5 features starts at 4 and -1 starts at 0. The
    // list must not be empty, since coerceIn(0, -1) throws. The state has no key, so a later
    // bannerIndex does not move it.
    var index by remember { mutableIntStateOf(bannerIndex.coerceIn(0, features.size - 1)) }
    val feature = features[index]
    Column(Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.End)) {
            Icon(Icons.Default.Close, contentDescription = stringResource(R.string.general_close))
        }
        // feature.columns is used as the drawable id and gapX as the title string.
        Image(painterResource(feature.columns), contentDescription = null, modifier = Modifier.fillMaxWidth())
        Text(stringResource(feature.gapX), modifier = Modifier.padding(top = 16.dp))
        // A padding value of 0 means the feature has no subtitle.
        if (feature.padding != 0) {
            Text(stringResource(feature.padding), modifier = Modifier.padding(top = 8.dp))
        }
        Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            // The enabled checks stop index-- below 0 and index++ past the last feature.
            TextButton(onClick = { index-- }, enabled = index > 0, content = FeatureDetailSingletons.previousLabel)
            TextButton(onClick = { index++ }, enabled = index < features.size - 1, content = FeatureDetailSingletons.nextLabel)
        }
    }
}

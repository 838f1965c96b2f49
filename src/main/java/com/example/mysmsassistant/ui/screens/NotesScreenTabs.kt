/*
 * Draws the notes screen's two tabs from one shared Int state: the first tab shows as selected
 * when notesScreenTab reads 0, the second when it reads 1, and any other value leaves both
 * unselected. Each tab's click action writes its own index back into that state, so the tabs and
 * the screen stay in step. The actions are remembered and rebuilt only when a different state
 * object is passed, so recomposition reuses them.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class NotesScreenTabs(
    private val tab: MutableState<Int>,
) {
    @Composable
    operator fun invoke(composer: Composer = currentComposer, i: Int = 0) {
        // When i masked with 0xb equals 2 and the composer is skipping, the whole group is skipped
        // and the tabs already on screen stay as they are.
        if ((i and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    102003519, i, -1,
                    "com.example.mysmsassistant.ui.screens.NotesScreen.<anonymous>.<anonymous>.<anonymous> (NotesScreen.kt:92)"
                )
            }

            val selected = notesScreenTab(tab) == 0
            sourceInformationMarkerStart(composer, 1157296644, "CC(remember)P(1):Composables.kt#9igjgp")
            val changed = composer.changed(tab)
            var result = composer.rememberedValue()
            // A new action is built when the tab state object changed or nothing was stored yet,
            // as on first composition; otherwise the stored one is reused.
            if (changed || result == Composer.Companion.Empty) {
                result = SelectFirstTabAction(tab)
                composer.updateRememberedValue(result)
            }
            sourceInformationMarkerEnd(composer)
            val function0 = result as Function0<Unit>
            Tab(
                selected,
                onClick = function0,
                text = ComposableSingletonsNotesScreenKt.createTabLabel,
            )
            val selected2 = notesScreenTab(tab) == 1
            sourceInformationMarkerStart(composer, 1157296644, "CC(remember)P(1):Composables.kt#9igjgp")
            val changed2 = composer.changed(tab)
            var result2 = composer.rememberedValue()
            // Same remember step for the second tab, held in its own slot.
            if (changed2 || result2 == Composer.Companion.Empty) {
                result2 = SelectSecondTabAction(tab)
                composer.updateRememberedValue(result2)
            }
            sourceInformationMarkerEnd(composer)
            val function02 = result2 as Function0<Unit>
            Tab(
                selected2,
                onClick = function02,
                text = ComposableSingletonsNotesScreenKt.createdTabLabel,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

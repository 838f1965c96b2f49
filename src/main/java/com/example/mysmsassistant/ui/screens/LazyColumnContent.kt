/*
 * Builds the item list of a lazy column for an email campaign send screen, emitting in fixed order
 * the recipient loading, template, subject and send sections, then a bottom spacer. Summary stats
 * and one row per recipient appear between subject and send only when showResults is true. Every
 * piece of screen state arrives as a shared MutableState, so sections that write it change what
 * the others display.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.email.EmailTemplate
import com.example.mysmsassistant.email.SmtpConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Implements Function1 over LazyListScope so an instance can be passed directly where a LazyColumn
 * content lambda is expected.
 */
internal class LazyColumnContent(
    private val loadingRecipients: MutableState<Boolean>,
    private val recipients: MutableState<List<EmailRecipient>>,
    private val templates: MutableState<List<EmailTemplate>>,
    private val selectedTemplate: MutableState<EmailTemplate?>,
    private val assunto: MutableState<String>,
    private val context: Context,
    private val showResults: MutableState<Boolean>,
    private val sentCount: MutableState<Int>,
    private val failedCount: MutableState<Int>,
    private val smtpOk: Boolean,
    private val isSending: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val item: CampanhaEmailEstado,
    private val smtpConfig: SmtpConfig,
    private val db: DatabaseHelper,
    private val preSelectedCampanhaId: Long,
    private val loading: MutableState<Boolean>,
    private val allItems: MutableState<List<CampanhaEmailEstado>>,
    private val sendingItem: MutableState<CampanhaEmailEstado?>
) : Function1<LazyListScope, Unit> {
    /**
     * Only showResults.value is read here rather than inside an item, so it alone decides which
     * items exist; the other states are handed to sections unread.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            LoadingRecipientsSection(loadingRecipients, recipients)
        }
        lazyColumn.item {
            TemplateSection(templates, selectedTemplate, assunto, context)
        }
        lazyColumn.item {
            SubjectSection(assunto)
        }
        // The summary and per-recipient rows are only shown once a send has finished.
        if (showResults.value) {
            val style = sentCount
            val activeRecipients = recipients
            lazyColumn.item {
                with(StatsRowContent(style, failedCount, activeRecipients)) { Content() }
            }

            // The recipient list is read once, so the row count and each row's data come from the
            // same snapshot even if recipients changes meanwhile.
            val toItemList = recipients.value
            // Passing null as the key makes rows keyed by position.
            lazyColumn.items(toItemList.size, null, ItemContentTypeAt(NoContentType, toItemList), RecipientItemContent(toItemList))
        }
        lazyColumn.item {
            SendCampaignSection(
                smtpOk = smtpOk,
                isSending = isSending,
                selectedTemplate = selectedTemplate,
                assunto = assunto,
                recipients = recipients,
                context = context,
                scope = scope,
                sentCount = sentCount,
                failedCount = failedCount,
                showResults = showResults,
                campanhaEstado = item,
                smtpConfig = smtpConfig,
                db = db,
                preSelectedCampanhaId = preSelectedCampanhaId,
                loading = loading,
                allItems = allItems,
                templates = templates,
                sendingItem = sendingItem
            )
        }
        // Closes the list with a spacer after the send section.
        lazyColumn.item(content = ComposableSingletonsSendEmailCampaignScreenKt.bottomSpacer)
    }
}

/*
 * Samples up to five non-null values from each selected column of the clientes table and guesses
 * each column's type from them. detect returns the samples and a map from column to "date",
 * "number" or "text". Both maps are keyed by column name.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import com.example.mysmsassistant.basededados.DatabaseHelper

class ColumnTypeDetector(
    private val context: Context,
    private val dbName: String,
    private val selectedColumns: List<String>
) {
    fun detect(): Pair<Map<String, List<String>>, Map<String, String>> {
        val db = DatabaseHelper(context, dbName).readableDatabase
        val previewData = mutableMapOf<String, List<String>>()
        val detectedTypes = mutableMapOf<String, String>()
        val dateRegex = Regex("\\d{4}-\\d{2}-\\d{2}")

        for (col in selectedColumns) {
            // Column names cannot be bound as parameters, so quote them as identifiers
            val quotedCol = "\"" + col.replace("\"", "\"\"") + "\""
            val cursor = db.rawQuery("SELECT $quotedCol FROM clientes WHERE $quotedCol IS NOT NULL LIMIT 5", null)
            val values = mutableListOf<String>()
            if (cursor.moveToFirst()) {
                do {
                    // The query already excludes nulls, so the empty-string fallback only keeps
                    // the list non-null.
                    val value = cursor.getString(0) ?: ""
                    values.add(value)
                } while (cursor.moveToNext())
            }
            cursor.close()
            previewData[col] = values

            // Infer the column type from its sample values; an empty sample is treated as text
            val type = when {
                // A column counts as a date only if every sample fully matches four-two-two
                // digits. For example, ["2020-01-05","1999-12-31"] gives date, while adding "abc"
                // fails this check and the number check, so it falls to text.
                values.any { it.isNotEmpty() && values.all { v -> dateRegex.matches(v) } } -> "date"
                values.any { it.isNotEmpty() && values.all { v -> v.toDoubleOrNull() != null } } -> "number"
                else -> "text"
            }
            detectedTypes[col] = type
        }

        return Pair(previewData, detectedTypes)
    }
}

/*
 * Quick period choices, each with a length in days, for example MES is 30 and ANO is 365.
 */
package com.example.mysmsassistant.ui.screens

enum class QuickPeriod(val days: Int) {
    HOJE(1), SEMANA(7), MES(30), TRIMESTRE(90), ANO(365)
}

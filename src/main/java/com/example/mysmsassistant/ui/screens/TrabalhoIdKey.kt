/*
 * Key function that uses a work entry's id as its list key.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.models.Trabalho

internal object TrabalhoIdKey : (Trabalho) -> Any? {
    override fun invoke(trabalho: Trabalho) = trabalho.id
}

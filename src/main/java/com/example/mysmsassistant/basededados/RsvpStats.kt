/*
 * Counts of RSVP answers: total, yes, no, maybe, pending, responded.
 */
package com.example.mysmsassistant.basededados

data class RsvpStats(
    val total: Int,
    val yes: Int,
    val no: Int,
    val maybe: Int,
    val pending: Int,
    val responded: Int
)

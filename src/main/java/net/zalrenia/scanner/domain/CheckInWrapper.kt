/*
 * Groups a check-in with its deals and its optional discounts, seat blocks and tickets, each keyed
 * by string.
 */
package net.zalrenia.scanner.domain

class CheckInWrapper(
    var checkIn: CheckIn,
    var deals: Map<String, Deal>,
    var discounts: Map<String, Discount>? = null,
    var seatBlocks: Map<String, SeatBlock>? = null,
    var tickets: Map<String, Ticket>? = null)

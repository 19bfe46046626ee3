package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.cards.PaymentCard

/**
 * Event triggered when an API call succeeds to end an enrollment.
 *
 * @see [EndEnrollment] API.
 *
 * @param card The created [PaymentCard] after the enrollment end, or `null` (e.g. when the enrollment was canceled).
 */
internal typealias EndEnrollmentSuccess = (card: PaymentCard?) -> Unit

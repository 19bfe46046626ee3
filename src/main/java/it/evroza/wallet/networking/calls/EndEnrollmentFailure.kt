package it.evroza.wallet.networking.calls

import it.evroza.wallet.models.error.NexiError

/**
 * Event triggered when an API call fails to end an enrollment.
 *
 * @see [EndEnrollment] API.
 */
typealias EndEnrollmentFailure = (error: NexiError) -> Unit

package com.almevik.galtero_bridge.nexi_interface

import it.evroza.wallet.models.error.NexiError

/** A wallet error thrown on the thread that waits for a blocking wallet call. */
class NexiException(val error: NexiError?) : Exception(error?.description)

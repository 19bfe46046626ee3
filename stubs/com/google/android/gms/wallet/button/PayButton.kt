// Stand-in for Google Pay's button (play-services-wallet, not served): a plain button that reads
// "Google Pay" and keeps the options it is given.
package com.google.android.gms.wallet.button

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class PayButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    var options: ButtonOptions? = null
        private set

    init {
        text = "Google Pay"
    }

    fun initialize(options: ButtonOptions) {
        this.options = options
    }
}

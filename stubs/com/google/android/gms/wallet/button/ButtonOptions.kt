// Stand-in for Google Pay's button options (play-services-wallet, not served), under the names the
// wallet code calls: m() a builder; c theme, d type, e corner radius, b allowed payment methods
// (JSON), a build.
package com.google.android.gms.wallet.button

class ButtonOptions private constructor(
    val buttonTheme: Int,
    val buttonType: Int,
    val cornerRadius: Int,
    val allowedPaymentMethods: String,
) {
    class Builder {
        private var theme = 0
        private var type = 0
        private var radius = 0
        private var methods = ""
        fun c(theme: Int) = apply { this.theme = theme }
        fun d(type: Int) = apply { this.type = type }
        fun e(radius: Int) = apply { this.radius = radius }
        fun b(methods: String) = apply { this.methods = methods }
        fun a() = ButtonOptions(theme, type, radius, methods)
    }

    companion object {
        @JvmStatic
        fun m() = Builder()
    }
}

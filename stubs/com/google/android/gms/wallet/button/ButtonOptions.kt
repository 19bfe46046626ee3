// Stand-in for Google Pay's button options (play-services-wallet, not served): its builder's theme,
// type, corner radius and allowed payment methods (JSON), the members the wallet code calls.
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
        fun setButtonTheme(theme: Int) = apply { this.theme = theme }
        fun setButtonType(type: Int) = apply { this.type = type }
        fun setCornerRadius(radius: Int) = apply { this.radius = radius }
        fun setAllowedPaymentMethods(methods: String) = apply { this.methods = methods }
        fun build() = ButtonOptions(theme, type, radius, methods)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

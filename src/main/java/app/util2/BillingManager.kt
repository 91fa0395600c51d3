package app.util2

import android.content.Context
import com.anjlab.android.iab.v3.PurchaseData
import com.anjlab.android.iab.v3.PurchaseInfo

class BillingManager : z.i_2.n_2 {
    private val listeners = ArrayList<PurchaseListener>()

    var billingProcessor: z.i_2? = null
        private set

    var isInitialized = false
        private set

    private var failed = false

    var isInitializing = false
        private set

    override fun b() {
        o9.a.a_4.a("Billing initialization has succeeded")
        val processor = this.billingProcessor
        processor?.j0(object : z.i_2.o_2 {
            override fun a() {
                o9.a.a_4.b("Billing onPurchasesError")
            }

            override fun b() {
                o9.a.a_4.a("Billing onPurchasesSuccess")
            }
        })

        // Restores an earlier VIP purchase at startup; VIP is only ever switched on here, never
        // off.
        this.billingProcessor?.M("item_vip")?.let { purchaseInfo ->
            purchaseData = purchaseInfo.purchaseData
            if (hasVipAccess())
                PreferenceStore.setVip(true)
        }

        // Flags are set before notifying so listeners calling back in see the finished state.
        isInitialized = true
        isInitializing = false

        notifyReady()
    }

    override fun c(productId: String, purchaseInfo: PurchaseInfo?) {
        purchaseInfo?.let {
            if (productId == "item_vip") {
                purchaseData = it.purchaseData
                if (hasVipAccess())
                    PreferenceStore.setVip(true)
            }

            notifyPurchase(it.purchaseData)
        }
    }

    override fun a() {}

    override fun d(errorCode: Int, error: Throwable?) {

        error?.let {
            o9.a.a_4
                .b(
                    "Billing initialization has failed > error code: %d, error: %s",
                    errorCode, it.message
                )
        } ?: o9.a.a_4
            .b("Billing initialization has failed > error code: %d", errorCode)

        failed = true
        isInitializing = false
        notifyFailed()
    }

    fun addListener(listener: PurchaseListener?) {
        // Late listeners get the current state replayed: failure, readiness, then any known
        // purchase data.
        listener?.apply {
            listeners.add(this)

            if (failed) this.onBillingFailed()

            if (isInitialized) this.onBillingReady()

            purchaseData?.let {
                this.onPurchaseDataReceived(it)
            }
        }
    }

    fun removeListener(listener: PurchaseListener?) {
        listener?.let {
            listeners.remove(it)
        }
    }

    private fun notifyFailed() {
        listeners.forEach { it.onBillingFailed() }
    }

    private fun notifyReady() {
        listeners.forEach { it.onBillingReady() }
    }

    private fun notifyPurchase(purchaseData: PurchaseData) {
        listeners.forEach { it.onPurchaseDataReceived(purchaseData) }
    }

    interface PurchaseListener {
        fun onBillingFailed()

        fun onPurchaseDataReceived(purchaseData: PurchaseData)

        fun onBillingReady()
    }

    companion object {
        var moduleInstance = BillingManager()
            private set

        /**
         * Held in the companion, so it is shared by every instance and replayed to each new
         * listener.
         */
        private var purchaseData: PurchaseData? = null
        var purchaseStatus: Int = 0

        fun initialize(context: Context?) {

            context?.let {
                // When this check fails, only the flag is set; listeners hear of it when they are
                // added, not now.
                if (!z.i_2.Y(it)) {
                    moduleInstance.failed = true
                    return
                }

                val billingProcessor = z.i_2.m0(
                    it,
                    "YOUR_LICENSE_KEY",
                    moduleInstance
                )
                billingProcessor.W()
                // Stays true until the processor reports success or failure through b() or d().
                moduleInstance.isInitializing = true
                moduleInstance.billingProcessor = billingProcessor
            }
        }

        fun hasVipAccess(): Boolean {
            // VIP is granted when purchaseStatus is positive or the stored purchase completed
            // successfully.
            return purchaseStatus > 0
                    || (purchaseData != null && purchaseData!!
                .purchaseState == z.j_2.PurchasedSuccessfully)
        }
    }
}

/*
 * Wraps a BillingProcessor and keeps billing state for the app. The companion's initialize creates
 * the processor with the single moduleInstance as its handler. The processor's callbacks set
 * isInitialized or failed, record the "item_vip" purchase data and then notify every registered
 * PurchaseListener. Listeners added later are told the current state straight away. VIP status is
 * held in companion fields shared by all callers.
 */
package app.util2

import app.log.Logger

import android.content.Context
import android.content.Intent
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseData
import com.anjlab.android.iab.v3.PurchaseState
import com.anjlab.android.iab.v3.TransactionDetails

class BillingManager : BillingProcessor.IBillingHandler {
    private val listeners = ArrayList<PurchaseListener>()

    var billingProcessor: BillingProcessor? = null
        private set

    var isInitialized = false
        private set

    private var failed = false

    var isInitializing = false
        private set

    override fun onBillingInitialized() {
        Logger.debug("Billing initialization has succeeded")
        val processor = this.billingProcessor
        // The result of refreshing owned purchases is only logged; initialization continues either
        // way.
        if (processor?.loadOwnedPurchasesFromGoogle() == true) {
            Logger.debug("Billing onPurchasesSuccess")
        } else {
            Logger.error("Billing onPurchasesError")
        }

        // Only the "item_vip" product is read here. The preference flag is set only when
        // hasVipAccess then holds.
        this.billingProcessor?.getPurchaseTransactionDetails("item_vip")?.let { details ->
            purchaseData = details.purchaseInfo.purchaseData
            if (hasVipAccess())
                PreferenceStore.setFlag50000000(true)
        }

        // These flags are set before listeners are notified, so listeners see the finished state.
        isInitialized = true
        isInitializing = false

        notifyReady()
    }

    /**
     * Only "item_vip" updates the stored purchase data, but listeners get the data of any
     * purchased product. Null details or purchase info notify no one.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        details?.purchaseInfo?.let {
            if (productId == "item_vip") {
                purchaseData = it.purchaseData
                if (hasVipAccess())
                    PreferenceStore.setFlag50000000(true)
            }

            notifyPurchase(it.purchaseData)
        }
    }

    override fun onPurchaseHistoryRestored() {}

    override fun onBillingError(errorCode: Int, error: Throwable?) {

        error?.let {
            Logger.error(
                    "Billing initialization has failed > error code: %d, error: %s",
                    errorCode, it.message
                )
        } ?: Logger.error("Billing initialization has failed > error code: %d", errorCode)

        // failed is never reset here, so every listener added afterwards gets onBillingFailed at
        // once.
        failed = true
        isInitializing = false
        notifyFailed()
    }

    /**
     * Replays current state in the order failed, ready, purchase data. A null listener is ignored.
     * Adding the same listener twice registers it twice.
     */
    fun addListener(listener: PurchaseListener?) {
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

    /**
     * Returns false when no processor has been created.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        billingProcessor?.handleActivityResult(requestCode, resultCode, data) ?: false

    interface PurchaseListener {
        fun onBillingFailed()

        fun onPurchaseDataReceived(purchaseData: PurchaseData)

        fun onBillingReady()
    }

    companion object {
        var moduleInstance = BillingManager()
            private set

        private var purchaseData: PurchaseData? = null
        var purchaseStatus: Int = 0

        /**
         * Does nothing for a null context. When the billing service is unavailable, only the
         * failed flag is set and current listeners are not notified; they learn of it only through
         * addListener.
         */
        fun initialize(context: Context?) {

            context?.let {
                if (!BillingProcessor.isIabServiceAvailable(it)) {
                    moduleInstance.failed = true
                    return
                }

                val billingProcessor = BillingProcessor.newBillingProcessor(
                    it,
                    "YOUR_LICENSE_KEY",
                    moduleInstance
                )
                billingProcessor.initialize()
                // Stays true until the processor reports success or failure through onBillingInitialized() or
                // onBillingError().
                moduleInstance.isInitializing = true
                moduleInstance.billingProcessor = billingProcessor
            }
        }

        @JvmStatic fun getInstance() = moduleInstance
        @JvmStatic fun isPurchased() = hasVipAccess()
        /**
         * Any positive code makes hasVipAccess true, whatever the purchase data says.
         */
        @JvmStatic fun setResultCode(code: Int) { purchaseStatus = code }

        @JvmStatic
        fun hasVipAccess(): Boolean {
            // With purchaseStatus 0 and no stored purchase data, the result is false.
            return purchaseStatus > 0
                    || (purchaseData != null && purchaseData!!
                .purchaseState == PurchaseState.PurchasedSuccessfully)
        }
    }
}

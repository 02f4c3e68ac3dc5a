/*
 * Wraps a BillingProcessor built with the billing key from AppConfig, with this object as its
 * handler. A screen creates it through init and passes its activity results to
 * handleActivityResult, which returns whether the processor consumed them. Purchases and billing
 * errors are only logged, and the restore and initialization callbacks do nothing.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails

/**
 * The billing hook of a screen: a billing processor for the config's billing_key that sees the
 * screen's activity results first.
 */
class BillingManager private constructor(activity: Activity) : BillingProcessor.IBillingHandler {
    private val processor = BillingProcessor(activity, AppConfig.getBillingKey(), this)

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return processor.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        log("BillingManager", "purchased $productId")
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        log("BillingManager", "billing error $errorCode")
    }

    override fun onBillingInitialized() {
    }

    companion object {
        fun init(activity: Activity): BillingManager = BillingManager(activity)
    }
}

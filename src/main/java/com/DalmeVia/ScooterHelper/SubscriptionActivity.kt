/*
 * Shows subscription listings in a two-column grid, starts a purchase for the chosen one and sends
 * the purchase's product id and token to the Firebase callable function "subscribe". onCreate
 * finishes at once when the billing service is unavailable. Otherwise it sets up the toolbar and
 * the subscribe button and calls registerPurchaseListener. Listings are loaded in onBillingFailed,
 * which also hides the loading layout, while onBillingReady only hides it. A purchase reaches
 * onProductPurchased, which calls the server function and closes the screen with RESULT_OK
 * whatever the outcome.
 */
package com.DalmeVia.ScooterHelper

import views.ViewIds
import app.log.Logger
import app.util.AppPrefs
import app.util2.BillingManager
import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseData
import com.anjlab.android.iab.v3.SkuDetails
import com.google.firebase.functions.FirebaseFunctions
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.LinkedHashMap

class SubscriptionActivity : BaseActivity() {

    /**
     * The grid shows this list, and the subscribe button indexes it with the adapter's selected
     * position, so both rely on the same order.
     */
    private var skuDetails: List<SkuDetails> = ArrayList()
    private var adapter: SkuAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            finish()
            return
        }
        setContentView(R.layout.activity_subscription)

        setupToolbar()

        registerPurchaseListener()
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(ViewIds.toolbar).apply {
            setTitle(R.string.menu_vip)
            setTitleTextColor(ContextCompat.getColor(this@SubscriptionActivity, R.color.textColorPrimary))
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.ic_arrow_left)
            setNavigationOnClickListener { finish() }
        }

        findViewById<Button>(ViewIds.subscribeButton).setOnClickListener {
            // Nothing happens until listings have loaded, since with an empty list no product can
            // be chosen.
            if (skuDetails.isEmpty()) return@setOnClickListener

            adapter?.let {
                appState.billingProcessor?.subscribe(
                    this@SubscriptionActivity, skuDetails[it.selectedPosition].productId)
            }
        }
    }

    private fun hideLoading() {
        // The lookup is null-checked, so this does nothing when the layout has no loading view.
        findViewById<RelativeLayout>(ViewIds.loadingLayout)?.visibility = View.GONE
    }

    override fun onBillingReady() {
        hideLoading()
    }

    override fun onBillingFailed() {
        hideLoading()

        loadSkuDetails()
    }

    private fun loadSkuDetails() {
        // Init products
        val subscriptionSkus = arrayListOf("premium_1m", "premium_12m")
        val tempSkuDetails = mutableListOf<SkuDetails>()

        appState.billingProcessor?.getSubscriptionListingDetails(subscriptionSkus)?.let { tempSkuDetails.addAll(it) }

        // When no listing comes back, or there is no billing processor, the screen closes instead
        // of showing an empty grid.
        if (tempSkuDetails.isEmpty())
            return finish()

        // skuDetails and tempSkuDetails are the same list object. The reverse below therefore also
        // changes the order the adapter shows and the subscribe button indexes.
        skuDetails = tempSkuDetails
        tempSkuDetails.reverse()
        adapter = SkuAdapter(this, skuDetails)
        findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(this@SubscriptionActivity, 2)
            addItemDecoration(
                SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.marginSecondary)))
            adapter = this@SubscriptionActivity.adapter
        }
    }

    override fun onProductPurchased(item: PurchaseData) {
        val productId = item.productId
        val purchaseToken = item.purchaseToken
        subscribe(productId, purchaseToken)
    }

    /**
     * Shows the loading layout while the server call runs. Whether the call succeeds or fails, the
     * completion listener hides the layout, sets RESULT_OK and finishes. Only a successful reply
     * whose data map holds an Int productType updates BillingManager, and the feature flag is set
     * only when BillingManager then reports a purchase.
     */
    private fun subscribe(productId: String, purchaseToken: String) {
        showLoading()

        // Create the arguments to the callable function.
        val data = LinkedHashMap<String, Any>()
        data["productId"] = productId
        data["token"] = purchaseToken
        FirebaseFunctions.getInstance()
            .getHttpsCallable("subscribe")
            .call(data)
            .addOnCompleteListener {
                hideLoading()

                if (it.isSuccessful) {
                    Logger.info("subscribe() > succeed")

                    it.result?.let {
                        if ((it.data as? Map<*, *>)?.containsKey("productType") == true) {
                            val productValue = (it.data as Map<*, *>)["productType"]
                            if (productValue is Int) {
                                BillingManager.setResultCode(productValue)
                                if (BillingManager.isPurchased()) {
                                    AppPrefs.isFeature50000000Enabled = true
                                }
                            }
                        }
                    }
                } else {
                    Logger.error(it.exception, "subscribe() > failed")
                }
                setResult(Activity.RESULT_OK)
                finish()
            }
    }

    private fun showLoading(){
        findViewById<RelativeLayout>(ViewIds.loadingLayout)?.visibility = View.VISIBLE
    }

    private class SkuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView = view.findViewById<CardView>(R.id.card_view)!!
        val priceText = view.findViewById<TextView>(R.id.txt_price)!!
        val currencyText = view.findViewById<TextView>(R.id.txt_currency)!!
        val typeText = view.findViewById<TextView>(R.id.txt_type)!!
        val contentText = view.findViewById<TextView>(R.id.txt_content)!!
        val discountText = view.findViewById<TextView>(R.id.txt_discount)!!
    }

    private class SkuAdapter(
        private val activity: Activity,
        skuDetailsList: List<SkuDetails>
    ) : RecyclerView.Adapter<SkuViewHolder>() {

        private val skuDetails = skuDetailsList
        /**
         * The pattern "#" prints whole numbers only, for example 19.6 as "20".
         */
        private val priceFormat = DecimalFormat("#")

        /**
         * Starts at 1, so the second card is selected before any tap. A tap moves the selection
         * and rebinds every item, so only the tapped card stays selected.
         */
        var selectedPosition = 1
            private set

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
            return LayoutInflater.from(activity)
                .inflate(R.layout.item_subscription, parent, false)
                .run { SkuViewHolder(this) }
        }

        override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
            val skuDetails = skuDetails[position]
            holder.priceText.text = priceFormat.format(skuDetails.priceValue)
            holder.currencyText.text = skuDetails.currency
            holder.cardView.isSelected = (holder.adapterPosition == selectedPosition)
            // Every product other than premium_1m gets the yearly labels.
            holder.typeText.setText(if (skuDetails.productId == "premium_1m") R.string.month else R.string.year)
            holder.contentText.setText(if (skuDetails.productId == "premium_1m") R.string.sub_1m_free_trial else R.string.sub_12m_free_trial)
            if (skuDetails.productId == "premium_12m") {
                holder.discountText.visibility = View.VISIBLE
                // Percent saved by this price against twelve times the price at position 0. With
                // 100 there and 960 here, (1 - 960 / 1200) * 100 gives 20, printed through
                // priceFormat.
                val discount = (1 - skuDetails.priceValue / (this.skuDetails[0].priceValue * 12)) * 100
                holder.discountText.text = activity.getString(
                    R.string.sub_discount, priceFormat.format(discount)
                )
            } else {
                holder.discountText.visibility = View.GONE
            }

            holder.itemView.setOnClickListener {
                selectedPosition = holder.adapterPosition
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return skuDetails.size
        }
    }

    private class SpacingItemDecoration(private val spacing: Int) :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State) {

            // Both columns get full spacing at top, bottom and outer edge, but only an eighth of
            // it on the side facing the other card. With spacing 16, positions 0 and 1 leave 2 + 2
            // = 4 pixels between them.
            val currentPosition = parent.getChildAdapterPosition(view)

            outRect.top = spacing
            outRect.left = if (currentPosition == 1) spacing / 8 else spacing
            outRect.right = if (currentPosition == 0) spacing / 8 else spacing
            outRect.bottom = spacing
        }
    }
}

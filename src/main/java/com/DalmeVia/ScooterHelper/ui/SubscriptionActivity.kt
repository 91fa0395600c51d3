/*
 * Shows the subscription plans, buys one through the billing processor, then confirms the purchase
 * with a Firebase callable function. onCreate closes at once when the billing service is
 * unavailable; otherwise it binds the views and calls registerPurchaseListener. Plan details are
 * loaded from onBillingFailed and fill a two-column grid whose adapter tracks the selected plan,
 * and the subscribe button buys that plan's product id. onPurchased sends the product id and token
 * to the server, stores the returned access type, and then finishes with RESULT_OK whether or not
 * the call succeeded.
 */
package com.DalmeVia.ScooterHelper.ui

import app.log.Logger

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BillingHelper
import com.DalmeVia.ScooterHelper.R
import com.anjlab.android.iab.v3.PurchaseData
import com.anjlab.android.iab.v3.SkuDetails
import com.google.firebase.functions.FirebaseFunctions
import app.binding.SubscriptionBinding
import app.util2.BillingManager
import app.util2.PreferenceStore
import java.text.DecimalFormat

class SubscriptionActivity : BaseActivity() {

	private lateinit var binding: SubscriptionBinding

	private var adapter: PlanAdapter? = null

	/**
	 * Plans in display order. The list is empty until details arrive, which keeps the subscribe
	 * button inert, and is then replaced as a whole.
	 */
	private var skuDetails: MutableList<SkuDetails> = mutableListOf()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Closes before inflating, so binding stays uninitialized on this path.
		if (!BillingHelper.isIabServiceAvailable(this)) {
			finish()
			return
		}
		binding = SubscriptionBinding.inflate(layoutInflater)
		setContentView(binding.root)
		setupViews()
		registerPurchaseListener()
	}

	override fun onBillingInitialized() {
		hideLoading()
	}

	override fun onBillingFailed() {
		// Plan details are queried only from this callback, while onBillingInitialized just hides
		// the spinner.
		hideLoading()
		loadSkuDetails()
	}

	override fun onPurchased(item: PurchaseData) {
		val productId = item.productId
		val purchaseToken = item.purchaseToken
		subscribe(productId, purchaseToken)
	}

	private fun hideLoading() {
		binding.progressBar.root.visibility = View.GONE
	}

	private fun setupViews() {
		binding.toolbar.apply {
			setTitle(R.string.menu_vip)
			setTitleTextColor(ContextCompat.getColor(this@SubscriptionActivity, R.color.textColorPrimary))
			setSupportActionBar(this)

			setNavigationIcon(R.drawable.ic_arrow_left)
			setNavigationOnClickListener { finish() }
		}

		binding.btnSubscribe.setOnClickListener {
			if (skuDetails.isEmpty()) {
				return@setOnClickListener
			}

			adapter?.let {
				// Buys the plan at the adapter's selected position. Nothing happens while the
				// billing processor or the adapter is null.
				getAdManager().billingProcessor?.purchase(this, skuDetails[it.getSelectedPosition()].productId)
			}
		}
	}

	private fun loadSkuDetails() {
		val skuIds = arrayListOf("premium_1m", "premium_12m")
		getAdManager().billingProcessor?.querySkuDetails(skuIds, object : BillingHelper.Listener {
			override fun onPurchaseSuccess(productId: String?) {
				Logger.error("Billing onPurchasesSuccess $productId")
				finish()
			}

			override fun onSkuDetailsResponse(details: MutableList<SkuDetails>?) {
				Logger.debug("Billing onSkuDetailsResponse $details")
				val newList = mutableListOf<SkuDetails>()
				// A null or empty response closes the screen, since there is no plan to choose.
				details?.let { newList.addAll(it) }
				if (newList.isEmpty()) {
					finish()
					return
				}

				skuDetails = newList
				// Reverses the order in which the details came back before binding them. The
				// adapter's default selection of position 1 then points at the second entry of the
				// reversed list.
				skuDetails.reverse()

				adapter = PlanAdapter(this@SubscriptionActivity, skuDetails)
				val span = 2
				binding.recyclerView.apply {
					layoutManager = GridLayoutManager(this@SubscriptionActivity, span)
					// Each call adds another decoration, with its spacing taken from
					// marginSecondary.
					addItemDecoration(SpacingDecoration(resources.getDimensionPixelSize(R.dimen.marginSecondary)))
					adapter = this@SubscriptionActivity.adapter
				}
			}
		})
	}

	private fun showLoading() {
		binding.progressBar.root.visibility = View.VISIBLE
	}

	private fun subscribe(productId: String, token: String) {
		showLoading()
		val param = hashMapOf("productId" to productId, "token" to token)
		// The completion listener runs on both success and failure, and either way the screen then
		// finishes with RESULT_OK.
		FirebaseFunctions.getInstance().getHttpsCallable("subscribe").call(param).addOnCompleteListener { task ->
			hideLoading()

			if (task.isSuccessful) {
				Logger.debug("subscribe() > succeed")
				// retrieve the 'type' for subscription
				(task.result?.data as? HashMap<*, *>)?.let {
					it["productType"]?.let { innerValue ->
						if (innerValue is Int) {
							BillingManager.setPurchaseStatus(innerValue)
							// VIP is switched on only when the status just set grants access, and
							// it is never switched off here.
							if (BillingManager.hasVipAccess()) {
								PreferenceStore.instance.setVipEnabled(true)
							}
						}
					}
				}
			} else {
				Logger.error(task.exception, "subscribe() > failed")
			}

			setResult(Activity.RESULT_OK)
			finish()
		}
	}

	private class PlanAdapter(private val activity: Activity, private val skuDetailsList: List<SkuDetails>) : RecyclerView.Adapter<PlanViewHolder>() {

		/**
		 * The pattern "#" prints no fraction digits and rounds, so 149.6 shows as "150".
		 */
		private val priceFormat: DecimalFormat = DecimalFormat("#")
		/**
		 * Starts on position 1, the second plan, before any tap.
		 */
		private var selectedPosition: Int = 1

		fun getSelectedPosition() = selectedPosition

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
			val view = LayoutInflater.from(activity).inflate(R.layout.item_subscription, parent, false)
			return PlanViewHolder(view)
		}

		override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
			val item = skuDetailsList[position]
			holder.priceView.text = priceFormat.format(item.priceValue.toDouble())
			holder.currencyView.text = item.currency
			// Highlights only the selected card. The click handler below rebinds every row so the
			// highlight can move.
			holder.cardView.isSelected = holder.adapterPosition == selectedPosition
			holder.typeView.setText(if (item.productId == "premium_1m") R.string.month else R.string.year)
			holder.contentView.setText(if (item.productId == "premium_1m") R.string.sub_1m_free_trial else R.string.sub_12m_free_trial)

			// determine discount
			if (item.productId == "premium_12m") {
				holder.discountView.visibility = View.VISIBLE
				// The discount compares the yearly price with twelve times the price at index 0.
				// With 150 at index 0 and 1440 yearly, 1 - 1440/1800 = 0.2, shown as "20".
				holder.discountView.text = activity.getString(R.string.sub_discount, priceFormat.format((1 - item.priceValue.toDouble() / (skuDetailsList[0].priceValue.toDouble() * 12)) * 100))
			} else {
				holder.discountView.visibility = View.GONE
			}

			holder.itemView.setOnClickListener {
				selectedPosition = holder.adapterPosition
				notifyDataSetChanged()
			}
		}

		override fun getItemCount(): Int = skuDetailsList.size
	}

	private class PlanViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val cardView: CardView = itemView.findViewById(R.id.card_view)
		val priceView: TextView = itemView.findViewById(R.id.txt_price)
		val currencyView: TextView = itemView.findViewById(R.id.txt_currency)
		val typeView: TextView = itemView.findViewById(R.id.txt_type)
		val contentView: TextView = itemView.findViewById(R.id.txt_content)
		val discountView: TextView = itemView.findViewById(R.id.txt_discount)
	}

	private class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
		override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
			val position = parent.getChildAdapterPosition(view)
			outRect.top = spacing
			// Only the first two positions get a narrow gap: position 1 a small left inset and
			// position 0 a small right inset, each spacing/8 in integer pixels (16 gives 2). All
			// other sides keep the full spacing.
			outRect.left = when (position == 1) {
				true -> spacing / 8
				else -> spacing
			}
			outRect.right = when (position == 0) {
				true -> spacing / 8
				else -> spacing
			}
			outRect.bottom = spacing
		}
	}
}

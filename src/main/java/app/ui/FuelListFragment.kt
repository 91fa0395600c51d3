/*
 * Lists fuel records from the view model in a sticky-header list and shows the no-data layout when
 * there are none. A tap opens a record for editing, a long press offers edit or delete, and the
 * floating button opens an empty record form. recyclerView and noDataLayout read through binding
 * on every access, so setupRecyclerView has to run after onCreateView has inflated it.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapters.FuelAdapter
import app.binding.FuelBinding
import app.data.FuelData
import com.DalmeVia.ScooterHelper.R
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

class FuelListFragment : BaseFragment() {
    private lateinit var binding: FuelBinding

    private val recyclerView : RecyclerView
        get() = binding.recyclerViewContainer.recyclerView

    private val noDataLayout : LinearLayout
        get() = binding.noDataContainer.noDataLayout

    private fun openRecord(data: FuelData) {
        val fragment = FuelRecordFragment.newInstance(data)
        // Editing an existing record opens page 16, and adding a new one page 12.
        replaceFragment(fragment, 16)
    }

    private fun setupRecyclerView() {
        setHeaderTitle(R.string.menu_fuel)
        recyclerView.apply {
            layoutManager = StickyHeaderLayoutManager()

            adapter = FuelAdapter(context).apply {
                setOnItemClickListener { openRecord(it) }
                setOnItemLongClickListener { showItemMenu(it) }
            }
        }

        (binding.fab).apply {
            // The scroll listener is handed the floating button so that scrolling the list can act
            // on it.
            recyclerView.addOnScrollListener(ScrollHideListener(this))
            setOnClickListener {
                replaceFragment(FuelRecordFragment.newInstance(), 12)
            }
        }

        // Observing with the view's lifecycle stops updates once the view is destroyed, and each
        // new list fully replaces the adapter items.
        viewModel.fuelLiveData.observe(viewLifecycleOwner) { showRecords(it) }
    }

    private fun confirmDelete(item : FuelData) {
        val activity = activity ?: return
        if (activity.isFinishing) return

        AlertDialog.Builder(activity)
            .setTitle(R.string.delete)
            .setMessage(R.string.delete_msg_record)
            .setPositiveButton(R.string.delete) { _, _ ->
                viewModel.deleteFuelData(item)
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    private fun showItemMenu(item : FuelData) {
        val activity = activity ?: return
        if (activity.isFinishing) return

        AlertDialog.Builder(activity)
            .setItems(R.array.edit) { _, position ->
                if (position == 0) openRecord(item) else confirmDelete(item)
            }
            .show()
    }


    private fun showRecords(records : List<FuelData>) {
        (recyclerView.adapter as? FuelAdapter)?.run {
            setItems(records)
        }
        // An empty list shows the no-data layout, and any records hide it.
        noDataLayout.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FuelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }


}

/*
 * Shows the garage vehicle list in a RecyclerView, with maintenance and fuel data supplied
 * alongside each vehicle. A change in the vehicle list triggers loading of the combined vehicle,
 * maintenance and fuel triple, and only that triple updates the adapter. Tapping an item opens the
 * editor, while a long press offers edit or a confirmed delete. The view binding is created in
 * onCreateView before onViewCreated builds the list, because every view getter reads that binding.
 */
package app.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.GarageAdapter
import app.binding.RecyclerViewFragmentBinding
import app.data.FuelData
import app.data.MaintenanceData
import app.data.VehicleData
import com.DalmeVia.ScooterHelper.R

class GarageFragment : BaseFragment() {
    private lateinit var binding: RecyclerViewFragmentBinding

    private val noDataLayout: LinearLayout
        get() = binding.noDataContainer.noDataLayout

    private val recyclerView: RecyclerView
        get() = binding.recyclerViewContainer.recyclerView

    /**
     * Passes the maintenance and fuel lists from the latest loaded triple, or null for each if
     * none has arrived yet. No dialog is built once the activity is finishing.
     */
    private fun confirmDelete(vehicle: VehicleData) {
        activity?.let {
            if (it.isFinishing) return
            AlertDialog.Builder(it)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_msg_garage)
                .setPositiveButton(R.string.delete) { _, _ ->
                    viewModel.deleteVehicleData(
                        vehicle,
                        viewModel.vehicleMfLiveData.value?.second,
                        viewModel.vehicleMfLiveData.value?.third
                    )
                }
                .setNegativeButton(R.string.btn_cancel, null)
                .show()
        }
    }

    private fun openEditor(vehicle: VehicleData) {
        replaceFragment(VehicleEditFragment.newInstance(vehicle), 14)
    }

    private fun setupList() {
        setHeaderTitle(R.string.menu_garage)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SpacingItemDecoration(resources.getDimension(R.dimen.marginPrimary)))
            adapter = GarageAdapter(context).apply {
                onItemClickListener = { openEditor(it) }
                onItemLongClickListener = { showEditMenu(it) }
            }
            addOnScrollListener(ScrollHideListener(binding.fab))
        }
        binding.fab.setOnClickListener {
            replaceFragment(VehicleEditFragment.newInstance(), 13)
        }
        // Loading happens in two stages so the adapter always receives the three lists together
        // and never a vehicle list without its matching records.
        viewModel.vehicleLiveData.observe(viewLifecycleOwner) {
            viewModel.loadVehicleMfData(it)
        }
        viewModel.vehicleMfLiveData.observe(viewLifecycleOwner) {
            updateAdapter(it.first, it.second, it.third)
        }
    }

    /**
     * The empty-state layout is toggled from the vehicle list alone, even when the adapter is not
     * a GarageAdapter and the item update is skipped.
     */
    private fun updateAdapter(vData: List<VehicleData>, mData: List<MaintenanceData>, fData: List<FuelData>) {
        (recyclerView.adapter as? GarageAdapter)?.updateItems(vData, mData, fData)
        noDataLayout.visibility = if (vData.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Menu index 0 opens the editor, and any other index goes to delete confirmation.
     */
    private fun showEditMenu(vehicle: VehicleData) {
        activity?.let {
            if (it.isFinishing) return
            AlertDialog.Builder(it)
                .setItems(R.array.edit) { _, which ->
                    if (which == 0) openEditor(vehicle) else confirmDelete(vehicle)
                }
                .show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RecyclerViewFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The first onResume follows the initial setup, so the refresh is skipped that time. Later
     * resumes, such as returning from the editor, refresh the adapter.
     */
    private var resumed = false

    override fun onResume() {
        super.onResume()
        if (!resumed) {
            resumed = true
            return
        }
        (recyclerView.adapter as? GarageAdapter)?.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
    }

    /**
     * The float dimension is truncated to whole pixels, so 16.7 becomes 16. Only the first item
     * gets a top offset, so each gap between rows comes from one bottom offset and all gaps stay
     * equal.
     */
    private class SpacingItemDecoration(space: Float): RecyclerView.ItemDecoration() {
        private val space = space.toInt()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = space
            outRect.left = space
            outRect.right = space
            outRect.bottom = space
        }
    }
}

/*
 * Shows gas stations for the chosen city and station type as a Firestore-backed list, and opens a
 * details dialog with a call option when a row is tapped. refreshList reads the type from
 * AppPrefs, builds a query from the region, city and type, stops the previous adapter and installs
 * a new listening adapter in cityList. Choosing an entry in the type picker stores it and runs
 * refreshList again. The ad container is shown when a refresh starts and hidden once data or an
 * error arrives, and calling goes through a permission check, an optional rationale dialog and a
 * confirmation dialog.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.dialog.GasStationDialog;
import app.util.AppPrefs;
import app.util.IntentHelper;
import app.util.PermissionHelper;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DalmeVia.ScooterHelper.MainActivity;
import com.DalmeVia.ScooterHelper.R;
import com.DalmeVia.ScooterHelper.model.GasStation;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

public class GasStationListFragment extends BaseStationListFragment {

	/**
	 * Caches the row's icon, name, address, station-label and six fuel views so that binding does
	 * not search the layout each time.
	 */
	static class GasStationViewHolder extends RecyclerView.ViewHolder {

		ImageView iconView;
		TextView nameView;
		TextView addressView;
		TextView cpcTypeView;
		TextView fuel98View;
		TextView fuel95View;
		TextView fuel92View;
		TextView fuelSuperView;
		TextView selfDieselView;
		TextView selfGasView;

		public GasStationViewHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.iv_icon);
			nameView = itemView.findViewById(R.id.txt_station_name);
			addressView = itemView.findViewById(R.id.txt_station_address);
			cpcTypeView = itemView.findViewById(R.id.txt_cpc_type);
			fuel98View = itemView.findViewById(R.id.txt_fuel_98);
			fuel95View = itemView.findViewById(R.id.txt_fuel_95);
			fuel92View = itemView.findViewById(R.id.txt_fuel_92);
			fuelSuperView = itemView.findViewById(R.id.txt_fuel_super);
			selfDieselView = itemView.findViewById(R.id.txt_self_diesel);
			selfGasView = itemView.findViewById(R.id.txt_self_gas);
		}
	}

	private static class RecyclerViewAdapter
			extends FirestoreRecyclerAdapter<GasStation, 
			GasStationViewHolder> {

		/**
		 * Loaded once per adapter from resources and handed, together with the TypedArrays, to
		 * both the row label and the details dialog.
		 */
		private final String[] names;
		private final TypedArray drawables;
		private final String[] names2;
		private final TypedArray drawables2;

		private final Fragment fragment;

		private final MainActivity activity;

		private RecyclerViewAdapter(MainActivity activity, Fragment fragment,
					@NonNull FirestoreRecyclerOptions<GasStation> options) {
			super(options);
			this.activity = activity;
			this.fragment = fragment;

			Resources resources = activity.getResources();
			names = resources.getStringArray(R.array.fuel_station_name_array);
			drawables = resources.obtainTypedArray(R.array.fuel_station_drawable_array);
			names2 = resources.getStringArray(R.array.fuel_station_name_array_2);
			drawables2 = resources.obtainTypedArray(R.array.fuel_station_drawable_array_2);
		}

		@Override
		public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
			super.onDetachedFromRecyclerView(recyclerView);
			// refreshList sets a new adapter with its own arrays, so this one's are released.
			drawables.recycle();
			drawables2.recycle();
		}

		@Override
		public void onDataChanged() {
			// Pairs with showAdContainerOnUi in refreshList: the ad container stays visible from
			// the start of a refresh until the first data or error callback.
			activity.hideAdContainerOnUi();
		}

		@Override
		public void onError(FirebaseFirestoreException e) {
			activity.hideAdContainerOnUi();
		}

		@Override
		public void onBindViewHolder(@NonNull GasStationViewHolder holder, 
				int position, @NonNull final GasStation model) {
			// A type of 2 picks the FPC icon and any other value picks the CPC icon, so a station
			// of type 1 shows ic_gas_station_cpc.
			holder.iconView.setBackgroundResource(
					model.type == 2 ? 
					R.drawable.ic_gas_station_fpc : R.drawable.ic_gas_station_cpc);
			holder.nameView.setText(model.name);
			holder.addressView.setText(model.address);
			// CPC/FPC text view
			GasStationDialog.setStationLabel(holder.cpcTypeView, 
					model.type, model.name, names, drawables, names2, drawables2);

			// Fuel types
			holder.fuel98View.setBackgroundResource(
					GasStationDialog.getFuelBackground(model.fuel_98));
			holder.fuel95View.setBackgroundResource(
					GasStationDialog.getFuelBackground(model.fuel_95));
			holder.fuel92View.setBackgroundResource(
					GasStationDialog.getFuelBackground(model.fuel_92));

			holder.fuelSuperView.setBackgroundResource(
					GasStationDialog.getFuelBackground(model.fuel_super_diesel));

			// Self-service fuel types
			holder.selfDieselView.setBackgroundResource(
					GasStationDialog.getFuelBackground(model.self_diesel));

			holder.selfGasView.setBackgroundResource(
					GasStationDialog.getFuelBackground(model.self_gas));
			
			// Set on every bind so that a reused row's listener always holds the station that row
			// currently shows.
			holder.itemView.setOnClickListener(v -> showStationDialog(model, v));
		}

		@Override
		@NonNull
		public GasStationViewHolder onCreateViewHolder(
				@NonNull ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView adds the row itself; parent is still
			// passed so the layout parameters from the XML apply.
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_gas_station, parent, false);

			return new GasStationViewHolder(itemView);
		}

		private void requestCallPermission(DialogInterface dialog, int which) {
			PermissionHelper.requestCallPermission(fragment);
		}
		
		private void dialCall(final GasStation model, DialogInterface dialog, int which) {
			// Dial a phone number
			IntentHelper.dialPhone(activity, model.tel);
		}

		/**
		 * Runs from the station dialog's call button. Without CALL_PHONE it only requests the
		 * permission, either directly or after a rationale dialog, and offers no call; with the
		 * permission it shows a confirmation dialog, and the number is dialled only from that
		 * dialog's call button.
		 */
		private void confirmCall(final GasStation model, final AlertDialog dialog, 
				DialogInterface _dialog, int which) {
			// Ensure that the app has access to phone call.
			int checkResult = ContextCompat.checkSelfPermission(activity,
					Manifest.permission.CALL_PHONE);
			if (checkResult != PackageManager.PERMISSION_GRANTED) {
				// Check whether we need to show rationale for the permission request.
				if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
					// Explain why the permission is needed before asking again.
					new AlertDialog.Builder(activity)
							.setMessage(R.string.dialog_permission_call)
							.setPositiveButton(R.string.btn_ok, (dialog1, which1) -> 
									requestCallPermission(dialog1, which1))
							.show();
				} else {
					// Request the permission.
					PermissionHelper.requestCallPermission(fragment);
				}
			} else {
				// Confirm before calling
				new AlertDialog.Builder(activity).setTitle(R.string.call)
						.setMessage(R.string.call_msg)
						.setIcon(R.drawable.ic_call_blue)
						.setPositiveButton(
								R.string.call, (dialog1, which1) -> dialCall(model, dialog1, which1))
						.setNegativeButton(
								R.string.btn_cancel, null)
						.show();
				dialog.dismiss();
			}
		}

		private void showStationDialog(final GasStation station, View view) {
			// The adapter's arrays are shared with the dialog, so they must not yet be recycled
			// when a row is tapped.
			final AlertDialog stationDialog = new GasStationDialog(activity,
							station, names, drawables, names2, drawables2);

			stationDialog.setView(LayoutInflater.from(activity).inflate(
					R.layout.view_gas_station, null));

			// The listener receives both the dialog captured here and the DialogInterface of the
			// click; confirmCall dismisses the captured one.
			stationDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					activity.getString(R.string.call),
					(stationDialog1, which) -> 
							confirmCall(station, stationDialog, stationDialog1, which));

			stationDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					activity.getString(R.string.btn_cancel),
					RecyclerViewAdapter::dismissDialog);

			stationDialog.show();
		}

		/**
		 * Used as the Cancel listener; it needs no body because an AlertDialog button closes its
		 * dialog after the listener runs.
		 */
		private static void dismissDialog(DialogInterface dialog, int which) {
			// Do nothing
		}
	}

	/**
	 * Index into stationTypes; refreshList resets it to the type stored in AppPrefs.
	 */
	private int selectedType;
	/**
	 * Filled by refreshList, so the type picker relies on refreshList having run at least once.
	 */
	private String[] stationTypes;
	private TextView typeLabel;
	
	public GasStationListFragment() {}

	@Override
	public View onCreateView(
			@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_gas_station_list, container, false);
		typeLabel = v.findViewById(R.id.tv_gas_station);
		// typeLabel is assigned here because refreshList writes the selected type into it, so
		// onCreateView has to run before any refresh.
		typeLabel.setOnClickListener(v1 -> showTypePicker(v1));
		bindViews(v);
		return v;
	}
	
	/**
	 * Lists stationTypes in a dialog; the position of the tapped entry becomes the new type.
	 */
	private void showTypePicker(View v) {
		new AlertDialog.Builder(activity).setAdapter(
				new ArrayAdapter<String>(activity, R.layout.item_text, stationTypes), 
				(dialog, which) -> onTypeSelected(dialog, which))
				.show();
	}
	
	// Remember the selected type and reload the list
	private void onTypeSelected(DialogInterface dialog, int which) {
		selectedType = which;
		// Stored before refreshList, which reads the type back from AppPrefs.
		AppPrefs.setGasStationType(which);
		refreshList();
	}

	@Override
	public void onMapEnabled() {
		activity.replaceFragment(new GasStationMapFragment());
	}
	
	@Override
	public void refreshList() {
		stationTypes = getStringArray(R.array.gas_station_array);
		selectedType = AppPrefs.getGasStationType();
		// The stored type is used directly as an index, so it must lie within gas_station_array; a
		// stored 0 shows the first label.
		typeLabel.setText(stationTypes[selectedType]);
		cityText.setText(cityGroups.get(regionIndex).names[cityIndex]);

		Query baseQuery = GasStation.getQuery(
				firestore, cityGroups.get(regionIndex).namesTw, cityIndex, selectedType);

		// The old adapter stops listening first so that its query no longer delivers updates once
		// the new adapter replaces it.
		if (adapter != null) {
			adapter.stopListening();
		}

		// Configure recycler adapter options:
		//  * query is the Query object defined above.
		//  * GasStation.class makes the adapter convert each snapshot to a
		//    GasStation object
		FirestoreRecyclerOptions<GasStation> options =
				new FirestoreRecyclerOptions.Builder<GasStation>()
						.setQuery(baseQuery, GasStation.class)
						.build();

		adapter = new RecyclerViewAdapter(activity, this, options);

		// Listening starts before setAdapter; the adapter receives Firestore snapshots only while
		// it is listening.
		adapter.startListening();
		// Display ads
		activity.showAdContainerOnUi();

		// Add the item divider
		Drawable divider = ContextCompat.getDrawable(activity, R.drawable.divider);
		// The count check adds the divider only on the first refresh; without it, each refresh
		// would stack another divider line.
		if (null != divider && cityList.getItemDecorationCount() <= 0) {
			DividerItemDecoration itemDecoration =
					new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
			itemDecoration.setDrawable(divider);
			cityList.addItemDecoration(itemDecoration);
		}
		// Use a linear layout manager
		cityList.setHasFixedSize(true);
		cityList.setLayoutManager(new LinearLayoutManager(activity));
		cityList.setAdapter(adapter);
	}

}

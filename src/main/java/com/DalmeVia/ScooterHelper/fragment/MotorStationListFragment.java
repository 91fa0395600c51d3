/*
 * Lists motor stations for the chosen city as a Firestore-backed list and opens a details dialog
 * with a call option when a row is tapped. A single epa flag, passed in through the fragment
 * arguments, feeds the query, the row icon choice, the details dialog and the map fragment that
 * replaces this one. refreshList builds the query from the region, city and epa, stops the
 * previous adapter and installs a new listening one in cityList. The ad container is shown until
 * the first data or error callback hides it.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.dialog.MotorStationDialog;
import app.util.IntentHelper;
import app.util.PermissionHelper;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.DalmeVia.ScooterHelper.model.MotorStation;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

public class MotorStationListFragment extends BaseStationListFragment {

	/**
	 * Caches one row's icon, name, address and phone views so that binding does not look them up
	 * again.
	 */
	static class MotorStationViewHolder extends RecyclerView.ViewHolder {

		ImageView iconView;
		TextView nameView;
		TextView addressView;
		TextView telView;

		public MotorStationViewHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.iv_icon);
			nameView = itemView.findViewById(R.id.txt_station_name);
			addressView = itemView.findViewById(R.id.txt_station_address);
			telView = itemView.findViewById(R.id.txt_station_tel);
		}
	}

	private static class RecyclerViewAdapter
			extends FirestoreRecyclerAdapter<MotorStation,
			MotorStationViewHolder> {

		/**
		 * Copied from the fragment when the adapter is built; a later change to the fragment's
		 * flag reaches the list only through a new adapter from refreshList.
		 */
		private final boolean epa;
		private final Fragment fragment;

		private final MainActivity activity;

		private RecyclerViewAdapter(MainActivity activity, Fragment fragment,
					boolean epa, @NonNull FirestoreRecyclerOptions<MotorStation> options) {
			super(options);
			this.activity = activity;
			this.fragment = fragment;
			this.epa = epa;
		}

		@Override
		public void onDataChanged() {
			activity.hideAdContainerOnUi();
		}

		@Override
		public void onError(FirebaseFirestoreException e) {
			activity.hideAdContainerOnUi();
		}

		@Override
		public void onBindViewHolder(@NonNull MotorStationViewHolder holder,
				int position, @NonNull final MotorStation model) {
			// true shows ic_epa on every row and false shows ic_motor; the choice applies to the
			// whole list, not to each station.
			holder.iconView.setImageResource(epa ? R.drawable.ic_epa : R.drawable.ic_motor);

			holder.nameView.setText(model.name);
			holder.addressView.setText(model.address);
			holder.telView.setText(model.tel);
			
			// Rebound each time so that the reused row's listener always opens the station the row
			// currently shows.
			holder.itemView.setOnClickListener(v -> showStationDialog(model, v));
		}

		@Override
		@NonNull
		public MotorStationViewHolder onCreateViewHolder(
				@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_motor, parent, false);

			return new MotorStationViewHolder(itemView);
		}

		private void requestCallPermission(DialogInterface dialog, int which) {
			PermissionHelper.requestCallPermission(fragment);
		}
		
		private void dialCall(final MotorStation model, DialogInterface dialog, int which) {
			// Dial a phone number
			IntentHelper.dialPhone(activity, model.tel);
		}

		/**
		 * Without CALL_PHONE only the permission is requested, after a rationale dialog when the
		 * fragment says one is due; with the permission a confirmation dialog is shown, and the
		 * number is dialled only from its call button.
		 */
		private void confirmCall(final MotorStation model, final AlertDialog dialog, 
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

		private void showStationDialog(final MotorStation station, View view) {
			// epa is passed to the dialog as well, so it gets the same flag as the list the row
			// came from.
			final AlertDialog stationDialog =
					new MotorStationDialog(activity, station, epa);

			stationDialog.setView(LayoutInflater.from(activity).inflate(
					R.layout.view_motor, null));

			// confirmCall receives the captured dialog to dismiss as well as the DialogInterface
			// from the click.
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
		 * Cancel needs no action because an AlertDialog button closes its dialog after the
		 * listener returns.
		 */
		private static void dismissDialog(DialogInterface dialog, int which) {
			// Do nothing
		}
	}

	/**
	 * Restored from the arguments in onCreateView; false until then.
	 */
	private boolean epa;

	public MotorStationListFragment() {}
	
	/**
	 * epa goes in the arguments, so a fragment recreated by the framework keeps it.
	 */
	public static MotorStationListFragment newInstance(boolean epa) {
		MotorStationListFragment fragment = new MotorStationListFragment();
		Bundle args = new Bundle();
		// The key "epa" must match the one read in onCreateView.
		args.putBoolean("epa", epa);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(
			@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_motor_list, container, false);
		// Missing arguments give false, so a fragment built with the no-argument constructor
		// behaves as epa false. It is read before bindViews because refreshList and onMapEnabled
		// both use it.
		epa = getArguments() != null && getArguments().getBoolean("epa");
		bindViews(v);
		return v;
	}
	
	@Override
	public void onMapEnabled() {
		// Passes epa on so that the map fragment gets the same flag as this list.
		activity.replaceFragment(MotorStationMapFragment.newInstance(epa));
	}

	@Override
	public void refreshList() {
		cityText.setText(cityGroups.get(regionIndex).names[cityIndex]);

		Query baseQuery = MotorStation.getQuery(
				firestore, cityGroups.get(regionIndex).namesTw, cityIndex, epa);

		// Stopping the old adapter first keeps it from receiving further snapshots for the
		// previous city.
		if (adapter != null) {
			adapter.stopListening();
		}

		// Configure recycler adapter options:
		//  * query is the Query object defined above.
		//  * MotorStation.class makes the adapter convert each snapshot to a
		//    MotorStation object
		FirestoreRecyclerOptions<MotorStation> options =
				new FirestoreRecyclerOptions.Builder<MotorStation>()
						.setQuery(baseQuery, MotorStation.class)
						.build();

		adapter = new RecyclerViewAdapter(activity, this, epa, options);

		// Listening starts before the adapter is set; its rows fill in as Firestore delivers
		// snapshots.
		adapter.startListening();
		// Display ads
		activity.showAdContainerOnUi();

		// Add the item divider
		Drawable divider = ContextCompat.getDrawable(activity, R.drawable.divider);
		// The count check keeps repeated refreshes from adding a second divider.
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

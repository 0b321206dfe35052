/*
 * Scans codes with the camera and checks each one on the server, together with the mobile number
 * typed in and the country code picked from a dialog. The camera runs from onResume to onPause.
 * Each decoded result draws its points on the overlay and starts a CheckCode task. CheckCode reads
 * the input fields on the main thread and posts in the background to an endpoint chosen by the
 * code's length. Back on the main thread it either resumes scanning or stores the answer in
 * ScanManager and swaps in ScanStatusFragment.
 */
package com.pelreria.kaybee.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.pelreria.kaybee.R;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.adapter.CountryListViewAdapter;
import com.pelreria.kaybee.exception.InternetConnectionException;
import com.pelreria.kaybee.manager.AgentManager;
import com.pelreria.kaybee.manager.Constants;
import com.pelreria.kaybee.manager.CountryManager;
import com.pelreria.kaybee.manager.HTTPManager;
import com.pelreria.kaybee.manager.ScanManager;
import com.pelreria.kaybee.manager.ServiceEndPoint;
import com.pelreria.kaybee.model.Country;
import com.pelreria.kaybee.model.ResultDto;
import com.pelreria.kaybee.model.ScanReqBody;
import com.pelreria.kaybee.model.VerifyMapper;
import com.pelreria.kaybee.utility.Utilities;
import com.pelreria.kaybee.view.ScannerView;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera scanner with the mobile number and country code sent along with each decoded code. The
 * server's answer goes to ScanManager and is shown by ScanStatusFragment in the same container.
 */
public class ScanFragment extends Fragment implements ZXingScannerView.ResultHandler {
	private View rootView;
	private ZXingScannerView scannerView;
	/**
	 * Null until the camera has started, which is why handleResult checks it before drawing.
	 */
	private IViewFinder viewFinder;
	private ScannerView scannerOverlay;
	private EditText etMobile;
	private TextView tvCountryCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_scan, container, false);
		// initEvent sets a listener on tvCountryCode, so the views must be found first.
		initInstances();
		initEvent();
		return rootView;
	}

	private void initInstances() {
		FrameLayout cameraFrame = (FrameLayout) rootView.findViewById(R.id.scan_camera);
		// The library makes its view finder when the camera starts; it is kept to read the
		// on-screen frame that the overlay is given.
		scannerView = new ZXingScannerView(getActivity()) {
			@Override
			protected IViewFinder createViewFinderView(Context context) {
				viewFinder = super.createViewFinderView(context);
				return viewFinder;
			}
		};
		cameraFrame.addView(scannerView);
		scannerOverlay = (ScannerView) rootView.findViewById(R.id.scan_overlay);
		etMobile = (EditText) rootView.findViewById(R.id.scan_mobile);
		tvCountryCode = (TextView) rootView.findViewById(R.id.scan_country_code);
	}

	private void initEvent() {
		tvCountryCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCountryPicker();
			}
		});
	}

	/**
	 * A new dialog and adapter are built on every tap, over the list CountryManager holds at that
	 * moment.
	 */
	private void showCountryPicker() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_country);
		final CountryListViewAdapter adapter = new CountryListViewAdapter(
				CountryManager.getInstance().getDao());
		ListView listView = (ListView) dialog.findViewById(R.id.country_list);
		listView.setAdapter(adapter);
		EditText etSearch = (EditText) dialog.findViewById(R.id.country_search);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke filters the list again with the whole search text.
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is a row of the list view, so the country is read from the same
				// adapter that fills it.
				Country country = (Country) adapter.getItem(position);
				// This text is sent as the country code with each later scan.
				tvCountryCode.setText(country.getCode());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// ScanStatusFragment hides the bottom menu while a result is shown.
		MasterActivity.setShowHideMenuMain(View.VISIBLE);
		// The handler is set before the camera starts, so the first decoded code already reaches
		// handleResult.
		scannerView.setResultHandler(this);
		scannerView.startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here releases the camera when the fragment leaves the screen, including when
		// ScanStatusFragment replaces it.
		scannerView.stopCamera();
	}

	@Override
	public void handleResult(Result rawResult) {
		// The decoded points are relative to the frame in preview coordinates, which the
		// overlay scales onto the on-screen frame.
		Rect frame = viewFinder != null ? viewFinder.getFramingRect() : null;
		// A result can come without points; then nothing is drawn but the code is still checked.
		if (frame != null && rawResult.getResultPoints() != null) {
			scannerOverlay.setFraming(frame, scannerView.getFramingRectInPreview(
					scannerView.getWidth(), scannerView.getHeight()));
			for (ResultPoint point : rawResult.getResultPoints()) {
				scannerOverlay.addDot(point);
			}
		}
		// The dm7 scanner stops delivering results after one is handled, until resumeCameraPreview
		// is called, so a single code is checked at a time.
		new CheckCode().execute(rawResult.getText());
	}

	/**
	 * Checks a code on the server by its length: 14 characters a dealer, 16 an agent location
	 * update, anything else a product.
	 */
	class CheckCode extends AsyncTask<String, Void, ResultDto<VerifyMapper>> {
		/**
		 * Set only when the device has no connection. It makes onPostExecute show an alert.
		 */
		private Exception exception;
		private Gson gson;
		private String countryCode;
		private String mobileNumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!((MasterActivity) getActivity()).mLoading.isShowing()) {
				((MasterActivity) getActivity()).mLoading.show();
			}
			// Built with the server's timestamp pattern so date fields in the answer parse.
			gson = new GsonBuilder().setDateFormat(Constants.IN_DATE_FORMAT).create();
			// Both fields are read here on the main thread, not in doInBackground, so the values
			// sent are those on screen when the code was scanned.
			countryCode = tvCountryCode.getText().toString();
			mobileNumber = etMobile.getText().toString();
		}

		@Override
		protected ResultDto<VerifyMapper> doInBackground(String... params) {
			String code = params[0];
			// Without a connection no request is made. The null result then both raises the alert
			// and resumes scanning.
			if (!Utilities.isConnectedInternet(getActivity())) {
				exception = new InternetConnectionException();
				return null;
			}
			ResultDto.ScanType scanType;
			String endPoint;
			// These stay null except for 16-character codes, and even then while AgentManager has
			// no location or address.
			String latitude = null;
			String longitude = null;
			String address = null;
			// Only lengths 14 and 16 are matched; any other length, such as 12 or 18, goes to the
			// product check tagged CODE18.
			if (code.length() == 14) {
				scanType = ResultDto.ScanType.CODE14;
				endPoint = ServiceEndPoint.CHECK_DEALER;
			} else if (code.length() == 16) {
				scanType = ResultDto.ScanType.CODE16;
				endPoint = ServiceEndPoint.CHECK_LOCATION;
				Location location = AgentManager.getInstance().getCurrentLocation();
				if (location != null) {
					latitude = String.valueOf(location.getLatitude());
					longitude = String.valueOf(location.getLongitude());
				}
				address = AgentManager.getInstance().getCurrentAddress();
			} else {
				scanType = ResultDto.ScanType.CODE18;
				endPoint = ServiceEndPoint.CHECK_PRODUCT;
			}
			try {
				// ScanReqBody is sent as a JSON body by HTTPManager.postData.
				Response response = HTTPManager.getInstance().postData(endPoint,
						new ScanReqBody(code, countryCode, mobileNumber, latitude, longitude, address));
				// A non-2xx answer skips parsing and falls through to null, with no alert, so the
				// scanner just resumes.
				if (response.isSuccessful()) {
					// The TypeToken keeps the generic VerifyMapper type that Gson would otherwise
					// lose.
					Type boundType = new TypeToken<ResultDto<VerifyMapper>>() {
					}.getType();
					ResultDto<VerifyMapper> result = gson.fromJson(response.body().string(), boundType);
					if (result != null) {
						// The scan type comes from the code's length here, not from the server's
						// JSON.
						result.setScanType(scanType);
					}
					return result;
				}
			} catch (IOException e) {
			}
			// An IOException ends here too, so a failed request looks the same as a rejected one.
			return null;
		}

		@Override
		protected void onPostExecute(ResultDto<VerifyMapper> result) {
			super.onPostExecute(result);
			// Only dismissed if showing, matching the check in onPreExecute.
			if (((MasterActivity) getActivity()).mLoading.isShowing()) {
				((MasterActivity) getActivity()).mLoading.dismiss();
			}
			if (exception != null) {
				Utilities.Alert(getActivity(), getString(R.string.warning),
						getString(R.string.no_internet_connection));
			}
			if (result == null) {
				// Nothing to show: the scanner reads the next code.
				scannerView.resumeCameraPreview(ScanFragment.this);
				return;
			}
			// Stored before the transaction so ScanStatusFragment finds the answer when it is
			// created.
			ScanManager.getInstance().setDao(result);
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// Replacing removes this fragment from the container, and its onPause stops the
			// camera.
			transaction.replace(R.id.scan_content_container,
					ScanStatusFragment.newInstance(result.getMessage()));
			transaction.commit();
		}
	}
}

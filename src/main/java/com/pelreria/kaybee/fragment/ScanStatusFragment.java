/*
 * Shows the outcome of the latest scan held by the ScanManager singleton, picking an icon and
 * texts from the scan type and message code, and lets the user close it. onCreateView inflates the
 * layout; initInstances binds the views and fills them at once through initStatusPage; initEvent
 * then wires the close button. The filename field is set while filling and read later by the close
 * handler. Closing saves under that name and swaps a new ScanFragment into the scan container.
 */
package com.pelreria.kaybee.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.manager.ImageLoaderManager;
import com.pelreria.kaybee.manager.ScanManager;
import com.pelreria.kaybee.model.ResultDto;
import com.pelreria.kaybee.model.VerifyMapper;
import com.pelreria.kaybee.utility.Utilities;

public class ScanStatusFragment extends Fragment {
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	private View rootView;

	private RelativeLayout statusContainer;
	private ImageView ivClose, ivStatus, ivStatusImg;
	private TextView tvStatusRemark, tvStatusCheck, tvStatusReward,
			tvStatusDate, tvStatusPhone, tvStatusCode;
	/**
	 * Result read from ScanManager each time the view is built; when it is null, every view keeps
	 * its layout default and the main menu is not hidden.
	 */
	private ResultDto<VerifyMapper> data;
	/**
	 * Text of the request time, set only when a result exists; the close handler strips it in
	 * place before saving.
	 */
	private String filename;

	/**
	 * The message is kept in the fragment arguments under EXTRA_MESSAGE, so it stays with the
	 * fragment if the system re-creates it.
	 */
	public static ScanStatusFragment newInstance(String message) {
		ScanStatusFragment f = new ScanStatusFragment();
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, message);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.scan_status_activity, container,
				false);
		// initInstances must run first, because the click listener is attached to ivClose, which
		// is only looked up there.
		initInstances();
		initEvent();
		return rootView;
	}

	private void initEvent() {
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The close icon is hidden before the save and the transaction.
				ivClose.setVisibility(View.INVISIBLE);
				// Spaces, dots, dashes and colons are stripped from the request-time text before
				// it is used as a name. For example, "1-2 3:4.5" becomes "12345". Without a result
				// there is no request time, and nothing is saved.
				if (filename != null) {
					filename = filename.replace(" ", "");
					filename = filename.replace(".", "");
					filename = filename.replace("-", "");
					filename = filename.replace(":", "");
					Utilities.falconSave(getActivity(),filename);
				}
				
				redirectToScanPage();
			}
		});
	}

	private void redirectToScanPage() {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The replace removes this fragment from scan_content_container and shows a fresh
		// ScanFragment; commit only schedules the change.
		transaction.replace(R.id.scan_content_container, new ScanFragment());
		transaction.commit();
	}

	private void initInstances() {
		statusContainer = (RelativeLayout) rootView
				.findViewById(R.id.status_container);
		ivClose = (ImageView) rootView.findViewById(R.id.close);
		ivStatus = (ImageView) rootView.findViewById(R.id.status_status);
		ivStatusImg = (ImageView) rootView.findViewById(R.id.status_img);
		tvStatusRemark = (TextView) rootView.findViewById(R.id.status_remark);
		tvStatusCheck = (TextView) rootView.findViewById(R.id.status_check);
		tvStatusReward = (TextView) rootView.findViewById(R.id.status_reward);
		tvStatusDate = (TextView) rootView.findViewById(R.id.status_date);
		tvStatusPhone = (TextView) rootView.findViewById(R.id.status_phone);
		tvStatusCode = (TextView) rootView.findViewById(R.id.status_code);

		// Filling happens during view creation, so each rebuilt view reads the current ScanManager
		// result again.
		initStatusPage();
	}

	@SuppressWarnings("deprecation")
	private void initStatusPage() {
		data = ScanManager.getInstance().getDao();
		if (data != null) {
			// The saved name follows whatever toString gives for the request-time type.
			filename = data.getRequestTime().toString();
			String messageCode = data.getMessageCode();
			VerifyMapper res = data.getResult();
			// Three branches: CODE14, CODE16, and any other scan type, which is treated as a
			// product check.
			if (data.getScanType() == ResultDto.ScanType.CODE14) {
				// Only "200" counts as success here; any other code takes the failure texts.
				if (messageCode.equals("200")) {
					ivStatus.setImageResource(R.mipmap.status_success_dealer);
					tvStatusRemark.setText(R.string.you_can_buy_product);
					tvStatusCheck.setText(R.string.authorized_dealer);
				} else {
					ivStatus.setImageResource(R.mipmap.status_fail_dealer);
					tvStatusRemark
							.setText(R.string.you_can_not_buy_this_product);
					tvStatusCheck.setText(R.string.not_authorized_dealer);
				}
				tvStatusReward.setVisibility(View.INVISIBLE);
			} else if (data.getScanType() == ResultDto.ScanType.CODE16) {
				if (messageCode.equals("200")) {
					ivStatus.setImageResource(R.mipmap.status_success_location);
					tvStatusRemark.setVisibility(View.INVISIBLE);
					// On success the cast host MasterActivity is also asked to reload its agent,
					// so this branch assumes that host.
					tvStatusCheck.setText(R.string.update_loation_success);
					((MasterActivity)getActivity()).reloadAgent();
				} else {
					ivStatus.setImageResource(R.mipmap.status_fail_location);
					tvStatusRemark.setText(R.string.please_try_again_later);
					tvStatusCheck.setText(R.string.can_not_update_location);
				}
				tvStatusReward.setVisibility(View.INVISIBLE);
			} else {
				
				// Codes are compared as strings. Only "2002" shows the reward name; "200", "204",
				// "205" and "206" hide the reward line; any other code leaves icon and texts at
				// their layout defaults.
				if (messageCode.equals("200")) {
					ivStatus.setImageResource(R.mipmap.status_success);
					tvStatusCheck.setText(R.string.this_product_is_copyright);
					tvStatusRemark.setText(R.string.you_can_buy_product);
					tvStatusReward.setVisibility(View.INVISIBLE);
				} else if(messageCode.equals("2002")) {
					ivStatus.setImageResource(R.mipmap.status_success);
					tvStatusCheck.setText(R.string.this_product_is_copyright);
					tvStatusRemark.setText(R.string.you_can_buy_product);
					tvStatusReward.setText(res.getRewardName());
				} else if (messageCode.equals("204")) {
					ivStatus.setImageResource(R.mipmap.status_fail);
					tvStatusCheck.setText(R.string.this_product_is_counterfeit);
					tvStatusRemark
							.setText(R.string.you_can_not_buy_this_product);
					tvStatusReward.setVisibility(View.INVISIBLE);
				} else if (messageCode.equals("205")) {
					ivStatus.setImageResource(R.mipmap.status_warning_alreadyused);
					tvStatusCheck.setText(R.string.archivement_checked);
					tvStatusRemark.setText(R.string.this_qrcode_aready_used);
					tvStatusReward.setVisibility(View.INVISIBLE);
				} else if (messageCode.equals("206")) {
					ivStatus.setImageResource(R.mipmap.status_warning_suspend);
					tvStatusCheck.setText(R.string.archivement_checked);
					tvStatusRemark.setText(R.string.this_qrcode_already_suspend);
					tvStatusReward.setVisibility(View.INVISIBLE);
				}
			}

			// The thumbnail is loaded for any scan type when it is neither null nor empty;
			// otherwise ivStatusImg keeps its layout visibility.
			if (res.getRewardThumbnail()!=null&&!res.getRewardThumbnail().equals("")) {
				ivStatusImg.setVisibility(View.VISIBLE);
				ImageLoaderManager.getInstance().load(
						res.getRewardThumbnail(), ivStatusImg);
			}

			// Phone, used date and code are filled for every scan type and message code.
			tvStatusPhone.setText(res.getMobileDisplay());
			tvStatusDate.setText(res.getUsedDate());
			tvStatusCode.setText(res.getCode());
			// The main menu is hidden through MasterActivity's static method, and only when a
			// result was shown.
			MasterActivity.setShowHideMenuMain(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}

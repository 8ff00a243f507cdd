/*
 * Shows a person's details on a detail screen, fills the portal text from the login session store,
 * and offers a log-out button that ends on SplashActivity. The fragment only displays data: the
 * presenter pushes it in through the ContactDetailsView callbacks, such as the show methods,
 * showContact and the progress-dialog pair. Lifecycle order matters. onAttach injects fields and
 * builds the presenter, onCreateView binds views and restores the presenter's saved contact,
 * onStart attaches the view, onStop detaches it, and onDetach drops the presenter. Saved state
 * passes through the presenter, keyed by a prefix shared by save and restore.
 */
package com.mibevo.neomobile.fragment.contactdetail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.fragment.contactdetails.ContactDetailsPresenterContract;
import com.mibevo.neomobile.fragment.contactdetails.ContactDetailsPresenterImpl;
import com.mibevo.neomobile.fragment.contactdetails.views.ContactDetailsView;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.util.DeviceUtils;
import com.mibevo.neomobile.util.DialOutStrings;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName;
import com.mibevo.neomobile.view.AvatarIcon;
import com.mibevo.neomobile.login.splash.SplashActivity;

import java.util.Objects;

import javax.inject.Inject;

public final class SelfContactFragment extends DetailsFragment implements ContactDetailsView {

	private static final String TAG = "SelfInfoFragment";
	private TextView personName;
	private ImageView contactIcon;
	private TextView contactViewName;
	private TextView contactEmailText;
	private TableRow personalEmailRow;
	private TextView personalEmailText;
	private TableRow personalPhoneRow;
	private TextView personalPhoneText;
	private TableRow workPhoneRow;
	private TextView workPhoneText;
	private TableRow phoneRow;
	private TextView phoneText;
	private Button logOutButton;
	private ProgressDialog progressDialog;
	private TextView portalText;
	/**
	 * Filled by the component injection in onAttach, which runs before onResume reads it.
	 */
	@Inject AnalyticsTracker analyticsTracker;
	/**
	 * Created in onAttach and set to null in onDetach. The other overrides use it without a null
	 * check, so they must run between those two calls.
	 */
	ContactDetailsPresenterContract presenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, ">> onCreateView");

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; passing true would add it twice.
		final View view = inflater.inflate(R.layout.fragment_detail_self_contact, container, false);
		// getActivity() must be non-null here. requireNonNull throws at once instead of failing later inside
		// the session store.
		LogFilterStore settings = new AndroidLoginSessionStore(Objects.requireNonNull(getActivity()));
		personName = (TextView) view.findViewById(R.id.person_name);
		contactIcon = (ImageView) view.findViewById(R.id.contact_icon);
		contactViewName = (TextView) view.findViewById(R.id.contact_view_name);
		contactEmailText = (TextView) view.findViewById(R.id.contact_email);
		personalEmailRow = (TableRow) view.findViewById(R.id.personal_email_row);
		personalEmailText = (TextView) view.findViewById(R.id.personal_email);
		personalPhoneRow = (TableRow) view.findViewById(R.id.personal_phone_row);
		personalPhoneText = (TextView) view.findViewById(R.id.personal_phone);
		workPhoneRow = (TableRow) view.findViewById(R.id.work_phone_row);
		workPhoneText = (TextView) view.findViewById(R.id.work_phone);
		phoneRow = (TableRow) view.findViewById(R.id.phone_row);
		phoneText = (TextView) view.findViewById(R.id.phone);
		logOutButton = (Button) view.findViewById(R.id.btn_log_out);
		portalText = (TextView) view.findViewById(R.id.contact_detail_portal_txt);
		logOutButton.setOnClickListener(new LogOutClickListener(this));
		// Read once when the view is created; nothing in this class updates the portal text later.
		portalText.setText(settings.getPortal());
		// Restores only when there is a saved bundle. The prefix must match the one onSaveInstanceState
		// writes, or the presenter keeps no contact.
		if (savedInstanceState != null) {
			presenter.onRestoreInstanceState("EXTRA_PRESENTER_PREFIX", savedInstanceState);
		}

		setHasOptionsMenu(false);

		return view;
	}

	@Override
	public void onAttach(Context ctx) {
		Logger.debug(TAG, ">> onAttach");
		super.onAttach(ctx);
		MibevoApplication.getComponent(ctx).inject(this);
		presenter = new ContactDetailsPresenterImpl();
	}

	@Override
	public void onStart() {
		Logger.debug(TAG, ">> onStart");
		super.onStart();

		// Pairs with detach() in onStop(). The presenter starts its periodic refresh on attach and
		// stops it on detach.
		presenter.attachView(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		analyticsTracker.trackScreen(ScreenName.AnalyticsEvent.PROFILE_DETAILS);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Logger.debug(TAG, "onPrepareOptionsMenu, getEntranceReason() [" + entranceReason + "]");
		super.onPrepareOptionsMenu(menu);
		// Only a phone layout whose activity is not finishing touches the menu. There, arriving
		// from search hides the search action, and every other entrance reason leaves it as it
		// was. On a tablet, or while the activity finishes, the menu is left untouched.
		if (!DeviceUtils.isTablet(Objects.requireNonNull(getActivity())) && !getActivity().isFinishing()) {
			if (entranceReason == EntranceReason.ENTRANCE_REASON_SEARCH) {
				MenuItem searchItem = menu.findItem(R.id.action_search);
				searchItem.setVisible(false);
			}
		} else {
			Logger.debug(TAG, "<< updateMenuItemsVisibility, no need to update items");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Same prefix as the restore in onCreateView. Changing one without the other
		// loses the contact when the fragment is recreated.
		presenter.onSaveInstanceState("EXTRA_PRESENTER_PREFIX", savedInstanceState);
	}

	@Override
	public void onStop() {
		Logger.debug(TAG, ">> onStop");
		super.onStop();

		// Runs each time the fragment leaves the screen, so the presenter holds this view only
		// while the fragment is started; the next onStart attaches it again.
		presenter.detach();
	}

	@Override
	public void onDetach() {
		Logger.debug(TAG, ">> onDetach");
		super.onDetach();
		// After this, presenter calls would throw. A later onAttach builds a fresh presenter, so
		// no presenter state survives a detach except what was written to the saved bundle.
		presenter = null;
	}

	@Override
	public void showEmail(String databaseContactEmail) {
		// Each show method both reveals its row or text and fills it. Nothing in this class hides
		// them again, so a field that was shown once stays visible for the life of this view.
		contactEmailText.setVisibility(View.VISIBLE);
		contactEmailText.setText(databaseContactEmail);
	}

	@Override
	public void showPersonalPhone(String databaseContactPersonalPhone) {
		personalPhoneRow.setVisibility(View.VISIBLE);
		personalPhoneText.setText(databaseContactPersonalPhone);
	}

	@Override
	public void showPhone(String databaseContactPhone) {
		phoneRow.setVisibility(View.VISIBLE);
		phoneText.setText(databaseContactPhone);
	}

	@Override
	public void showWorkPhone(String databaseContactWorkPhone) {
		workPhoneRow.setVisibility(View.VISIBLE);
		workPhoneText.setText(databaseContactWorkPhone);
	}

	@Override
	public void showPersonalEmail(String databaseContactPersonalEmail) {
		personalEmailRow.setVisibility(View.VISIBLE);
		personalEmailText.setText(databaseContactPersonalEmail);
	}

	@Override
	public void showName(String databaseDisplayName) {
		// Sets only the text; unlike the other show methods, it changes no visibility.
		personName.setText(databaseDisplayName);
	}

	@Override
	public void showContact(Contact contact) {
		// Chooses between the picture and the initials text. A null or empty URL counts as no
		// picture. For example, an avatarUrl of "" hides contactIcon and shows contactViewName,
		// while any non-empty URL does the reverse.
		boolean isImageAvaliable = contact.avatarUrl != null && !contact.avatarUrl.isEmpty();
		contactViewName.setVisibility(isImageAvaliable ? View.GONE : View.VISIBLE);
		contactIcon.setVisibility(isImageAvaliable ? View.VISIBLE : View.GONE);
		if (isImageAvaliable) {
			// The initials show while the picture loads and where it can't be had.
			AvatarIcon initials = AvatarIcon.forName(requireContext(), contact.displayName,
					R.color.colorOnAvatar, R.color.colorPrimary);
            // The ObjectKey signature mixes contact.id into Glide's cache key. The same URL under
            // two different ids is therefore cached as two entries, and DiskCacheStrategy.ALL
            // keeps both the source and the transformed image on disk.
            RequestOptions requestOptions
                    = RequestOptions.circleCropTransform()
                    .signature(new ObjectKey(contact.id))
                    .placeholder(initials)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey(contact.id));
			// Glide.with(this) ties the request to the fragment's lifecycle. The request ends when
			// the fragment is destroyed, and with no transition the loaded picture replaces the
			// placeholder at once.
			Glide.with(this)
					.load(contact.avatarUrl)
					.apply(requestOptions)
					.transition(GenericTransitionOptions.withNoTransition())
					.into(contactIcon);
		} else {
			// Without a picture, the initials made from the display name fill the text view that
			// replaces the image.
			contactViewName.setText(DialOutStrings.getInitials(contact.displayName));
		}
	}

	@Override
	public void showProgressDialog() {
		Logger.debug(TAG, "onStartProgressDialog");
		// Builds a dialog only when none exists, so repeated calls still show one dialog. It
		// cannot be cancelled by the user, so only hideProgressDialog removes it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Transparent_Dialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	public void hideProgressDialog() {
		Logger.debug(TAG, "onDismissProgressDialog");
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared whether or not the dialog was still showing, so the next showProgressDialog
			// builds and shows a new one.
			progressDialog = null;
		}
	}

	/**
	 * Puts the entrance reason into a new bundle under the key EXTRA_ENTRANCE_REASON, stored as a
	 * Serializable.
	 */
	public static Bundle createArguments(EntranceReason entranceReason) {
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_ENTRANCE_REASON", entranceReason);
		return args;
	}

	@Override
	public void onConnectivityChanged(boolean enable) {
		// Only logs; this fragment changes nothing on screen when connectivity changes.
		Logger.debug(TAG, "onConnectivityChanged, enable[" + enable + "]");
	}

	@Override
	public void startActivityAfterLogout() {
		Logger.info(TAG, "startActivityAfterLogout");
		// Finishing the host activity after starting the splash screen removes it from the back
		// stack, so Back cannot return to this profile.
		Intent logoutIntent = new Intent(getActivity(), SplashActivity.class);
		startActivity(logoutIntent);
		Objects.requireNonNull(getActivity()).finish();
	}
}

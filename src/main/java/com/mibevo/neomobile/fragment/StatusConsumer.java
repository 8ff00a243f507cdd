/*
 * RxJava consumer that refreshes the settings card from the Endpoint on every status it receives.
 * The status value is only logged. The name is always set, and either a circle-cropped avatar or a
 * text of initials is shown. The fragment must be attached when accept runs, since requireContext
 * throws otherwise.
 */
package com.mibevo.neomobile.fragment;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.domain.events.InternetStatus;
import com.mibevo.neomobile.util.DialOutStrings;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.view.AvatarIcon;
import com.ribbon.smartoffice.collaboration.R;

import io.reactivex.functions.Consumer;

/** Fills the settings tab's card with the signed-in user's name and avatar, or initials, on each status. */
final class StatusConsumer implements Consumer<InternetStatus> {

    private final SettingsTabFragment fragment;

    StatusConsumer(SettingsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(InternetStatus status) {
        Logger.debug("SettingsTabFragment", "status " + status);
        Endpoint endpoint = MibevoApplication.getComponent(fragment.requireContext()).endpoint();
        String name = endpoint.getDisplayName();
        fragment.contactName.setText(name);
        String avatarUrl = endpoint.getAvatarUrl();
        // A null or empty URL both count as no avatar.
        boolean hasAvatar = !TextUtils.isEmpty(avatarUrl);
        // The initials text view shows only when there is no picture to load.
        fragment.contactViewName.setVisibility(hasAvatar ? View.GONE : View.VISIBLE);
        if (hasAvatar) {
            // The initials show while the picture loads and where it can't be had.
            AvatarIcon initials = AvatarIcon.forName(fragment.requireContext(), name,
                    R.color.colorOnAvatar, R.color.colorPrimary);
            // Glide.with(fragment) ties the load to the fragment's lifecycle. The initials icon
            // fills contactIcon until the image arrives, or stays if it fails.
            Glide.with(fragment).load(avatarUrl).apply(RequestOptions.circleCropTransform().placeholder(initials))
                    .into(fragment.contactIcon);
        } else {
            // Without an avatar, the initials come from DialOutStrings.getInitials applied to the
            // display name.
            fragment.contactViewName.setText(DialOutStrings.getInitials(name));
        }
    }
}

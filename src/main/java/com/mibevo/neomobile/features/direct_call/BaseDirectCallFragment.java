/*
 * Shows a direct-call contact's avatar and binds the views that the call screens share.
 * onViewCreated looks up those views and installs one AvatarDrawable in the contact icon.
 * loadAvatar first gives that drawable a name-based default avatar. If a URL is given, it then has
 * Glide load a circle-cropped image into AvatarTarget, which passes each placeholder or result to
 * the same drawable instead of replacing the ImageView's content. Subclasses must call
 * super.onViewCreated before using the protected fields, and must call loadAvatar only after that.
 */
package com.mibevo.neomobile.features.direct_call;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.view.AvatarIcon;

public abstract class BaseDirectCallFragment extends Fragment {
    /**
     * Stays installed in contactIcon for the life of the view, and every image Glide produces is
     * set on it rather than on the ImageView.
     */
    protected AvatarDrawable avatarDrawable;
    private AvatarTarget avatarTarget;
    protected ImageView contactIcon;
    protected TextView contactName;
    protected SwitchCompat muteMicCheckbox;
    protected SwitchCompat cameraOffCheckbox;
    protected TextView errorMessage;
    protected View loadingDots;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        contactIcon = view.findViewById(R.id.contact_icon);
        contactName = view.findViewById(R.id.contact_name);
        muteMicCheckbox = view.findViewById(R.id.turn_off_mic_checkbox);
        cameraOffCheckbox = view.findViewById(R.id.turn_off_camera_checkbox);
        errorMessage = view.findViewById(R.id.error_message);
        loadingDots = view.findViewById(R.id.loading_dots);

        avatarDrawable = new AvatarDrawable();
        contactIcon.setImageDrawable(avatarDrawable);
        avatarTarget = new AvatarTarget(contactIcon);
    }

    protected final void loadAvatar(String name, String avatarUrl) {
        AvatarIcon defaultAvatar = AvatarIcon.forName(getContext(), name,
                R.color.colorDirectCallDefContactIcText, R.color.colorDirectCallDefContactIcBg);
        // The default avatar shows at once and is the final image when the URL is null or empty,
        // because no request is made then.
        avatarDrawable.setAvatar(defaultAvatar);

        if (!TextUtils.isEmpty(avatarUrl)) {
            // The default avatar is used as placeholder and as fallback drawable
            RequestOptions requestOptions = RequestOptions.circleCropTransform()
                    .placeholder(defaultAvatar)
                    .fallback(defaultAvatar);

            // The request follows this fragment's lifecycle, and the no-transition option swaps
            // the image in without any animation.
            Glide.with(this)
                            .load(avatarUrl)
                            .apply(requestOptions)
                            .transition(GenericTransitionOptions.withNoTransition())
                            .into(avatarTarget);
            contactIcon.setContentDescription("Custom avatar");
        }
    }

    /**
     * Sends both the placeholder and the loaded image to avatarDrawable, so the contact icon keeps
     * the AvatarDrawable wrapper that the base fragment installed.
     */
    private final class AvatarTarget extends ImageViewTarget<Drawable> {

        AvatarTarget(ImageView avatarView) {
            super(avatarView);
        }

        @Override
        public final void setDrawable(Drawable placeholder) {
            avatarDrawable.setDrawable(placeholder);
        }

        @Override
        protected final void setResource(Drawable resource) {
            avatarDrawable.setDrawable(resource);
        }
    }
}

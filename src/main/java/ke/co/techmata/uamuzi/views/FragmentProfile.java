/*
 * Builds the profile tab from the signed-in user's stored details and offers a log-out entry. Each
 * onCreateView reads the name, contacts and area names through UamuziDBHelper. When a photo is
 * stored, it decodes the Base64 photo into a round image. It then fills a one-entry account list
 * whose click logs the user out through PreferenceHelper.
 */
package ke.co.techmata.uamuzi.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.adapters.AccountListAdapter;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.models.AccountItem;

/**
 * Profile tab: the signed-in user's details from the local store and the account entries.
 */
public class FragmentProfile extends Fragment {

    /**
     * Given to AccountListAdapter as the item's id and matched against the clicked row's id, not
     * its position.
     */
    private static final int ACCOUNT_LOG_OUT = 1;

    public FragmentProfile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Values are read only when the view is created, so details stored later appear only after
        // the view is built again.
        UamuziDBHelper mDB = new UamuziDBHelper(getActivity());
        ((TextView) view.findViewById(R.id.tvProfileName)).setText(mDB.getUserData("user_fname") + " " + mDB.getUserData("user_lname"));
        ((TextView) view.findViewById(R.id.tvProfilePhone)).setText(mDB.getUserData("user_phone"));
        ((TextView) view.findViewById(R.id.tvProfileEmail)).setText(mDB.getUserData("user_email"));
        ((TextView) view.findViewById(R.id.tvProfileCounty)).setText(mDB.getUserData("county_name"));
        ((TextView) view.findViewById(R.id.tvProfileConstituency)).setText(mDB.getUserData("constituency_name"));
        ((TextView) view.findViewById(R.id.tvProfileWard)).setText(mDB.getUserData("ward_name"));

        // The photo row may hold null (no photo picked at registration); the layout's avatar stays.
        String photo = mDB.getUserData("user_photo");
        if (photo != null && !photo.isEmpty()) {
            final ImageView ivProfile = view.findViewById(R.id.ivProfile);
            // The Base64 text is turned into bytes before Glide sees it. If Glide cannot make a
            // bitmap from those bytes, the ic_user_avatar drawable is shown instead.
            Glide.with(getActivity())
                    .asBitmap()
                    .load(Base64.decode(photo, Base64.DEFAULT))
                    .apply(new RequestOptions().error(R.drawable.ic_user_avatar))
                    .into(new BitmapImageViewTarget(ivProfile) {
                        // Overriding setResource wraps the loaded bitmap in a
                        // RoundedBitmapDrawable set to circular, so the photo is drawn as a circle
                        // rather than a square.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(ivProfile.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivProfile.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

        ArrayList<AccountItem> accountItems = new ArrayList<>();
        accountItems.add(new AccountItem(ACCOUNT_LOG_OUT, "ic_logout", "Log out"));
        ListView lvAccount = view.findViewById(R.id.lvAccount);
        lvAccount.setAdapter(new AccountListAdapter(accountItems, getActivity()));
        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The id here is the row id reported by AccountListAdapter, so this check works
                // only while that adapter reports each AccountItem's own id.
                if (id == ACCOUNT_LOG_OUT) {
                    PreferenceHelper.logOut(getActivity(), "Logged out");
                }
            }
        });

        return view;
    }
}

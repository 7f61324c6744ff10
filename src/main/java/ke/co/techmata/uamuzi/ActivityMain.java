/*
 * Hosts the main screen: a toolbar above a four-page ViewPager (Home, Feed, Tubonge, Profile)
 * linked to an icon-only TabLayout. Selecting a tab sets the toolbar title from a title array
 * indexed by tab position. A GoogleApiClient for Google Sign-In is auto-managed by the activity
 * and reports connection failures with a toast. A launch intent whose notification_type extra is 2
 * opens the chat page directly.
 */
package ke.co.techmata.uamuzi;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import ke.co.techmata.uamuzi.Chat.FragmentChat;
import ke.co.techmata.uamuzi.views.FragmentFeed;
import ke.co.techmata.uamuzi.views.FragmentMain;
import ke.co.techmata.uamuzi.views.FragmentProfile;

public class ActivityMain extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    TabLayout tabLayout;
    private GoogleApiClient mGoogleApiClient;
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        //Initialize GoogleApiClient
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // As the top-level screen, the toolbar shows no home button.
        getSupportActionBar().setHomeButtonEnabled(false);
        setTitle("Home");

        ViewPager viewPager = (ViewPager) findViewById(R.id.my_pager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of these calls fixes the page positions 0 to 3, and tabTitles, iconIds and the
        // notification switch's index 2 all depend on it.
        adapter.addFrag(new FragmentMain(), "Home");
        adapter.addFrag(new FragmentFeed(), "Feed");
        adapter.addFrag(new FragmentChat(), "Tubonge");
        adapter.addFrag(new FragmentProfile(), "Profile");
        viewPager.setAdapter(adapter);

        // Indexed by tab position, so this array must stay in the same order as the addFrag calls;
        // a fifth page with no matching entry would throw ArrayIndexOutOfBoundsException in
        // onTabSelected.
        final String[] tabTitles = {"Home","Feed","Tubonge","Profile",};
        final int[] iconIds = {R.drawable.ic_posts_home, R.drawable.ic_feed, R.drawable.ic_chat, R.drawable.ic_profile,};

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // setupWithViewPager creates one tab per adapter page using getPageTitle as the text,
        // which is null here, so the tabs show only the icons set below.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                toolbar.setTitle(tabTitles[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // getTabAt returns null for a missing position, so these four calls rely on the four pages
        // added above.
        tabLayout.getTabAt(0).setIcon(iconIds[0]);
        tabLayout.getTabAt(1).setIcon(iconIds[1]);
        tabLayout.getTabAt(2).setIcon(iconIds[2]);
        tabLayout.getTabAt(3).setIcon(iconIds[3]);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing, so an extras bundle without
            // notification_type matches no case in the switch.
            Integer notiType = extras.getInt("notification_type");
            if(notiType != null || notiType != 0){
                switch (notiType){
                    case 1:
                        // Nothing to switch to
                        break;
                    case 2:
                        //Group Notification
                        setTitle("Group");
                        // Position 2 is FragmentChat in the addFrag order; false skips the scroll
                        // animation.
                        viewPager.setCurrentItem(2, false);
                        break;
                }
            }
        }
    }

    /**
     * Stores fragments and their titles in two parallel lists filled by addFrag, and getItem
     * returns the stored instance at the requested position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter{
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentList.get(i);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title){
            // Both lists grow together, so the fragment at index i always pairs with the title at
            // index i.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }

    /**
     * Reached through enableAutoManage when the Google API client cannot connect; the failure is
     * logged and shown as a toast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d("Failed", "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Supplies IntroActivity's pager with four pages, making each fragment through its factory when
 * the pager asks for a position.
 */
package dk.oblarel.ntapp.mvp.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dk.oblarel.ntapp.mvp.views.fragments.IntroLocationFragment;
import dk.oblarel.ntapp.mvp.views.fragments.IntroNotificationsFragment;
import dk.oblarel.ntapp.mvp.views.fragments.IntroPersonalFragment;
import dk.oblarel.ntapp.mvp.views.fragments.IntroWelcomeFragment;

/**
 * The four intro pages, in the order IntroActivity pages through them: welcome, location,
 * notifications, personal data.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0, and any position outside 1 to 3, falls to default and gives the welcome
        // page. With getCount at 4, the pager only asks for 0 to 3.
        switch (position) {
            case 1:
                return IntroLocationFragment.newInstance();
            case 2:
                return IntroNotificationsFragment.newInstance();
            case 3:
                return IntroPersonalFragment.newInstance();
            default:
                return IntroWelcomeFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem. A fifth position would show a second welcome page.
        return 4;
    }
}

/*
 * Checks MyApplication's static routing from stored skin settings to the home activity class.
 * home() writes the layout, skin id and franchise to AppPreferences, asks checkFranchiseSetIntent
 * for the launch intent and loads the class its component names. The stored layout decides first,
 * then the skin id, then the franchise name. The is-franchise helpers take franchise, skin id and
 * layout as arguments instead of reading preferences.
 */
package com.welvetro.access.comman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvetro.access.activities.HomeActivity;
import com.welvetro.access.activities.YFActivity;
import com.welvetro.access.preference.AppPreferences;
import com.welvetro.access.snavigation.SNavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The skin and franchise rules of MyApplication, as the screens call them: from the stored skin
 * layout, skin id and franchise (the settings' skin choice writes these) to the home screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinRoutingTest {
    private Activity activity;

    @Before
    public void setUp() {
        // An activity that is built but not created is enough, since only its preferences are
        // used.
        activity = Robolectric.buildActivity(Activity.class).get();
    }

    private Class<?> home(String layout, String skinId, String franchise) {
        AppPreferences.savePrefs(activity, Constants.SKINLayout, layout);
        AppPreferences.savePrefs(activity, Constants.SKINID, skinId);
        AppPreferences.savePrefs(activity, "Franchise", franchise);
        // Class.forName turns the component name into a class so the asserts can compare classes.
        // A name with no class behind it fails the test as an AssertionError.
        String component = MyApplication.checkFranchiseSetIntent(activity).getComponent().getClassName();
        try {
            return Class.forName(component);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(component, e);
        }
    }

    @Test
    public void theStoredLayoutChoosesTheHomeBeforeTheSkinId() {
        // Nothing stored yet: the top navigation.
        assertEquals(YFActivity.class.getName(), MyApplication.checkFranchiseSetIntent(activity).getComponent().getClassName());
        // A top layout with skin id 3 still gives YFActivity, because the layout overrides the id.
        assertEquals(YFActivity.class, home("top", "3", "hospitality"));
        assertEquals(SNavigationActivity.class, home("side", "1", "welvetro"));
        assertEquals(HomeActivity.class, home("banner", "1", "welvetro"));
        // Layout values are matched after trimming and without regard to case.
        assertEquals(HomeActivity.class, home(" Banner ", "", ""));
    }

    @Test
    public void withoutALayoutTheSkinIdChoosesAndAnUnknownIdIsHospitality() {
        // With an empty layout, id 1 gives YFActivity even though the franchise is snavigation.
        assertEquals(YFActivity.class, home("", "1", "snavigation"));
        assertEquals(SNavigationActivity.class, home("", "2", "welvetro"));
        assertEquals(HomeActivity.class, home("", "3", ""));
        assertEquals(HomeActivity.class, home("", "4", ""));
        // 9 is not a listed id and falls to HomeActivity, the hospitality home.
        assertEquals(HomeActivity.class, home("", "9", ""));
        // Neither layout nor id: the franchise name.
        assertEquals(SNavigationActivity.class, home("", "", "snavigation"));
        assertEquals(HomeActivity.class, home("", "", "Residential"));
    }

    @Test
    public void bannerSkinsAreResidentialOrHospitality() {
        assertTrue(MyApplication.isResidentialFranchise("", "4", "banner"));
        assertFalse(MyApplication.isHospitalityFranchise("", "4", "banner"));
        assertTrue(MyApplication.isResidentialFranchise("Residential", "3", "banner"));
        assertTrue(MyApplication.isHospitalityFranchise("welvetro", "3", "banner"));
        // welvetro with id 3 and a banner layout counts as hospitality, not as the top-navigation
        // franchise.
        assertFalse(MyApplication.isWelveTroFranchise("welvetro", "3", "banner"));
        // The empty franchise (DEFAULT) counts as the top-navigation one.
        assertTrue(MyApplication.isWelveTroFranchise("", "", ""));
        assertTrue(MyApplication.isSNavigationFranchise("welvetro", "1", "side"));
        // The top layout overrides the snavigation franchise name.
        assertFalse(MyApplication.isSNavigationFranchise("snavigation", "1", "top"));
    }

    @Test
    public void onlyTheHospitalitySkinTypeHidesTheUsersOwnSettings() {
        // The skin type is compared ignoring surrounding spaces and case.
        AppPreferences.savePrefs(activity, Constants.SKINType, " Hospitality ");
        assertTrue(MyApplication.isSkinTypeHospitality(activity));
        AppPreferences.savePrefs(activity, Constants.SKINType, "residential");
        assertFalse(MyApplication.isSkinTypeHospitality(activity));
        AppPreferences.savePrefs(activity, Constants.SKINType, "");
        assertFalse(MyApplication.isSkinTypeHospitality(activity));
    }
}

/*
 * Launches the app through its launcher under Robolectric and checks the first screen. It waits
 * until the content container holds the home section, then waits for that fragment's web view to
 * receive HTML. It checks that the HTML contains a known headline and an article link. It also
 * checks that the menu's first label equals the first tab name in the loaded config.
 */
package com.sollario.mustachetest;

import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.fragment.mustache.Fragment_SectionHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /** A1: the launcher runs init, loads the config, shows the home section and the menu. */
    @Test
    public void launcherShowsHomeAndMenu() throws Exception {
        final MixedMainActivity activity = startApp();
        waitFor("home", () -> activity.getSupportFragmentManager().findFragmentById(R.id.config_content) instanceof Fragment_SectionHome);
        final Fragment_SectionHome home = (Fragment_SectionHome) activity.getSupportFragmentManager().findFragmentById(R.id.config_content);
        // waitFor polls until the web view has been handed data. Before that,
        // getLastLoadDataWithBaseURL is null and reading its data would throw.
        waitFor("home html", () -> shadowOf(findWebView(home.getView())).getLastLoadDataWithBaseURL() != null);
        final String html = shadowOf(findWebView(home.getView())).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Harbour bridge reopens after repairs"));
        assertTrue(html.contains("href=\"article://n1001\""));
        final MustacheApplication app = (MustacheApplication) activity.getApplication();
        // The expected label is taken from the config the app loaded rather than written as a
        // literal, so the check follows whatever the served config names its first tab.
        final String firstTab = app.mAppConfigRoot.mMenu.getTabsConfig().getTabs().get(0).getName();
        assertEquals(firstTab, texts(activity.findViewById(R.id.config_menu)).get(0));
    }
}

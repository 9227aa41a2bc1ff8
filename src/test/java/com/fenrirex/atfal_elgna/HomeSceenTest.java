package com.fenrirex.atfal_elgna;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's buttons, and the fenrirex button of the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSceenTest {

    @Test
    public void launcherButtonsOpenBothListsAndCopyright() throws Exception {
        Activity home = Start.launcher();
        assertTrue(home instanceof HomeSceen);
        assertTrue(Start.tap(home, home.findViewById(R.id.imageButton7)) instanceof MainActivity);
        assertTrue(Start.tap(home, home.findViewById(R.id.imageButton8)) instanceof TomAndJerry);
        assertTrue(Start.tap(home, home.findViewById(R.id.fenrirexBtn)) instanceof Copyright);
    }

    @Test
    public void fenrirexBtnOpensCopyrightFromEveryScreen() throws Exception {
        Activity home = Start.launcher();
        Activity listOne = Start.tap(home, home.findViewById(R.id.imageButton7));
        // Both lists come from the same home activity, which stays usable because tap only
        // launches the next activity beside it.
        Activity listTwo = Start.tap(home, home.findViewById(R.id.imageButton8));
        for (Activity screen : new Activity[] {listOne, listTwo}) {
            assertTrue(Start.tap(screen, screen.findViewById(R.id.fenrirexBtn)) instanceof Copyright);
        }
    }
}

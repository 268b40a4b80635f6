/*
 * Shows a ReNameDialog on a plain FragmentActivity, recreates the activity the way a rotation
 * would, then types a name into the dialog the fragment manager rebuilt and presses confirm. The
 * test passes only if that click runs without throwing.
 */
package com.drarator.dialog;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.drarator.draggridview.R;
import com.drarator.standin.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReNameDialogTest {

    /** The dialog the system puts back after a rotation takes a confirm without a callback. */
    @Test
    public void restoredDialogTakesAConfirm() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new ReNameDialog().setMessage("请为组命名").setOnReNameCallback((dialog, name) -> dialog.dismiss())
                .show(controller.get().getSupportFragmentManager(), "");
        Screens.idle();

        // Destroys and rebuilds the activity; the dialog comes back as a new instance restored
        // from saved state, so only what the dialog saves survives, not the lambda given to the
        // first one.
        controller.recreate();
        Screens.idle();
        ReNameDialog restored = (ReNameDialog) controller.get().getSupportFragmentManager().getFragments().get(0);
        ((EditText) restored.getView().findViewById(R.id.rename_name_edit)).setText("客厅");
        restored.getView().findViewById(R.id.rename_confirm_btn).performClick();
        // With no callback left to dismiss it, the restored dialog should still be open after
        // confirm.
        assertTrue(restored.getDialog().isShowing());
    }
}

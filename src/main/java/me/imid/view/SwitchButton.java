package me.imid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch used in layouts. As a CheckBox, setChecked notifies the
 * OnCheckedChangeListener whenever the state changes, also when called from code.
 * A tap switches it and tells no click listener, so a screen that toggles it from its row's
 * click listener (ProbeActivity sets the same one on the switch) does not undo the tap.
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		toggle();
		return true;
	}
}

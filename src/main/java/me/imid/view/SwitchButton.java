package me.imid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch used in layouts. As a CheckBox, setChecked notifies the
 * OnCheckedChangeListener whenever the state changes, also when called from code.
 */
public class SwitchButton extends CheckBox {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package me.imid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Countdown shown as HH:MM:SS. setTime sets the seconds left, start counts them down once a
 * second, and the listener runs when zero is reached.
 */
public class Anticlock extends TextView {
	private int time;
	private OnTimeCompleteListener onTimeCompleteListener;

	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			time--;
			showTime();
			if (time <= 0) {
				if (onTimeCompleteListener != null) {
					onTimeCompleteListener.onTimeComplete();
				}
			} else {
				postDelayed(this, 1000);
			}
		}
	};

	public Anticlock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Seconds left; it stops a running countdown until start is called.
	 */
	public void setTime(int seconds) {
		removeCallbacks(tickRunnable);
		time = Math.max(seconds, 0);
		showTime();
	}

	/**
	 * Counts down from the time set. Calling it again while running does not speed it up.
	 */
	public void start() {
		removeCallbacks(tickRunnable);
		if (time > 0) {
			postDelayed(tickRunnable, 1000);
		}
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener onTimeCompleteListener) {
		this.onTimeCompleteListener = onTimeCompleteListener;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tickRunnable);
		super.onDetachedFromWindow();
	}

	private void showTime() {
		setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60));
	}

	public interface OnTimeCompleteListener {
		void onTimeComplete();
	}
}

/*
 * Drives a countdown on a TextView. While it runs, each tick disables the view and shows the
 * remaining whole seconds before a message looked up by name, with the first two characters in
 * red. When time runs out, the view shows a different message and becomes clickable and enabled
 * again.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {

	private Context context;
	private TextView mTextView;
	private boolean timerFinished;
	
	public CountDownTimerUtils(TextView mTextView, long millisInFuture,long countDownInterval,boolean timerFinished,Context context) {
		super(millisInFuture, countDownInterval);
		this.mTextView = mTextView;
		this.timerFinished = timerFinished;
		this.context = context;
	}

	@Override
	public void onFinish() {
		mTextView.setText(ResourceProxy.getIdentifier(context, "string", "common_msg_recode"));
		mTextView.setClickable(true);
		mTextView.setEnabled(true);
		timerFinished = true;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onTick(long millisUntilFinished) {
		timerFinished = false;
		mTextView.setClickable(false);
		mTextView.setText(ResourceProxy.getIdentifier(context, "string", "common_msg_recode_send"));
		// Prepends the whole seconds to the message just set, so 59999 ms gives 59 and the view
		// reads "59" followed by the message.
		mTextView.setText(millisUntilFinished / 1000 + mTextView.getText().toString());
		mTextView.setEnabled(false); 
		SpannableString spanString = new SpannableString(mTextView.getText().toString());  
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);  
		// Colours characters 0 and 1, which covers a two-digit count.
		spanString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
		mTextView.setText(spanString);
	}

}

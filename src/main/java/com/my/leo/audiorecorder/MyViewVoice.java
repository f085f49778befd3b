/*
 * The level and time view of the record screen. RecordThread writes level samples (about -100 to
 * 100) into VoiceLevel; the view draws one bar per entry from the middle line and the elapsed time
 * that ForegroundService holds. It repaints every 100 ms while recording, and once more whenever
 * Voice_Redrawer is set.
 */
package com.my.leo.audiorecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyViewVoice extends View
{
	static float[] VoiceLevel = new float[50];
	static boolean Voice_Redrawer = false;

	private final Paint LevelPaint = new Paint();
	private final Paint TimePaint = new Paint();

	private final Runnable RedrawTask = new Runnable() {
		@Override
		public void run()
		{
			if(ForegroundService.isRecording || Voice_Redrawer) {
				Voice_Redrawer = false ;
				invalidate();
			}
			postDelayed(RedrawTask, 100);
		}
	};

	public MyViewVoice(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LevelPaint.setColor(Color.GREEN);
		LevelPaint.setStrokeWidth(4);
		TimePaint.setColor(Color.WHITE);
		TimePaint.setTextAlign(Paint.Align.CENTER);
		TimePaint.setAntiAlias(true);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		post(RedrawTask);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(RedrawTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float width = getWidth(), middle = getHeight() / 2.0f;
		float[] levels = VoiceLevel;
		float step = width / levels.length;
		for(int i = 0; i < levels.length; i++) {
			float x = step * i + step / 2;
			canvas.drawLine(x, middle, x, middle - levels[i] * middle / 100, LevelPaint);
		}
		TimePaint.setTextSize(getHeight() / 6.0f);
		canvas.drawText(ForegroundService.Time_Str, width / 2, getHeight() / 6.0f, TimePaint);
	}
}

/*
 * Shows a small panel-themed dialog in one of two modes, chosen by the "action" extra. By default
 * it shows a heart icon and up to three digit images taken from the "key" int array. With action 1
 * it shows a character thumbnail chosen by the "id" extra. OK returns RESULT_OK with that same id,
 * cancel returns RESULT_CANCELED, and onDestroy recycles the bitmaps it loaded.
 */
package com.velvenia.game.rps.fourth;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import kr.valdarix.andro2d.util.BitmapUtil;

public final class DialogActivity extends Activity {
	public static final String ACTION = "action";
	/**
	 * Holds the digit images 0 through 10 loaded from assets, so every key value must lie in
	 * 0..10. In the character mode these entries stay null.
	 */
	private BitmapDrawable[] numberBitmapDrawables = new BitmapDrawable[11];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		
		if(getIntent().getIntExtra(ACTION, 0) != 1) {	// 기본 창
			findViewById(R.id.charge).setVisibility(View.VISIBLE);
			
			// 0 ~ 10까지의 이미지
			for(int i = 0; i < numberBitmapDrawables.length; i++) {
				Bitmap bm = BitmapUtil.getBitmapFromAsset(getApplicationContext(), "number/" + i + ".png");
				BitmapDrawable bd = new BitmapDrawable(this.getResources(), bm);
				numberBitmapDrawables[i] = bd;
			}
			
			// 하트
			Bitmap bm = BitmapUtil.getBitmapFromAsset(getApplicationContext(), "hart.png");
			BitmapDrawable bd = new BitmapDrawable(this.getResources(), bm);
			findViewById(R.id.heart).setBackgroundDrawable(bd);
			
			// key needs at least three entries; for example {0, 5, 3} leaves show_0 untouched and
			// draws 5 and 3.
			int[] key = getIntent().getIntArrayExtra("key");
			// 앞의 두 자리는 0이 아닐 때만 표시
			if(key[0] != 0) findViewById(R.id.show_0).setBackgroundDrawable(numberBitmapDrawables[key[0]]);
			if(key[1] != 0) findViewById(R.id.show_1).setBackgroundDrawable(numberBitmapDrawables[key[1]]);
			findViewById(R.id.show_2).setBackgroundDrawable(numberBitmapDrawables[key[2]]);	// 마지막 자리는 0이어도 표시
		}
		else {
			// thumb/cas_1.png 부터 시작하는 캐릭터 이미지
			int id = getIntent().getIntExtra("id", 0)+1;
			// An id extra of 0 loads thumb/cas_1.png, because one is added to the id first.
			Bitmap bm = BitmapUtil.getBitmapFromAsset(getApplicationContext(), "thumb/cas_"+id+".png");
			BitmapDrawable bd = new BitmapDrawable(this.getResources(), bm);
			findViewById(R.id.character).setBackgroundDrawable(bd);
			
			findViewById(R.id.character).setVisibility(View.VISIBLE);
		}
	}
	
	/*
     * 패널 테마 적용
     */
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        // Passing true forces the panel style over attributes the theme has already set.
        theme.applyStyle(android.R.style.Theme_Panel, true);
    }
    
    /* btn_ok */
    public void resultOk(View v) {
    	Intent intent = new Intent();
    	// Echoes back the id this dialog was started with, or 0 if there was none.
    	intent.putExtra("id", getIntent().getIntExtra("id", 0));
    	setResult(RESULT_OK, intent);
    	finish();
    }
    public void resultCancel(View v) {
    	setResult(RESULT_CANCELED);
		finish();
    }
    
    /**
     * Any exception is swallowed, including the NullPointerException from a null drawable, so
     * onDestroy can pass in entries and backgrounds that the current mode never filled.
     */
    private void recycleDrawable(BitmapDrawable bd) {
		try {
			Bitmap bm = bd.getBitmap();
			if(!bm.isRecycled()) bm.recycle();
		} catch (Exception e) {}
    }

	@Override
	protected void onDestroy() {
		// 모두 해제
		for(int i = 0; i < numberBitmapDrawables.length; i++) recycleDrawable(numberBitmapDrawables[i]);
		BitmapDrawable bd = (BitmapDrawable) findViewById(R.id.heart).getBackground();
		recycleDrawable(bd);
		bd = (BitmapDrawable) findViewById(R.id.character).getBackground();
		recycleDrawable(bd);
		super.onDestroy();
	}
}

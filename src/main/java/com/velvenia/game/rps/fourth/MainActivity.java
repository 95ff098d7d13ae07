/*
 * Title screen built on the Andro2D engine. onCreate makes sure the installation id exists, starts
 * the background music and refreshes the stored user info. The engine then takes the camera and
 * scene from onLoadCamera and onLoadScene. The scene's start button opens ChooseActivity and
 * closes this screen.
 */
package com.velvenia.game.rps.fourth;

import android.content.Intent;
import android.os.Bundle;

import kr.valdarix.andro2d.Andro2D;
import kr.valdarix.andro2d.Scene;
import kr.valdarix.andro2d.drawable.Background;
import kr.valdarix.andro2d.drawable.Button;
import kr.valdarix.andro2d.drawable.texture.AssetTexture;
import kr.valdarix.andro2d.event.ButtonEventListener;
import kr.valdarix.andro2d.media.MediaPlayer;
import kr.valdarix.andro2d.opengl.Camera;

public final class MainActivity extends Andro2D {
	/**
	 * onLoadCamera returns this same camera object every time it is called.
	 */
	private Camera camera = new Camera(720, 1280);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // ID 강제 생성
        Installation.id(this);
        // 미디어
        MediaPlayer mp = MediaPlayer.getInstance();
        // Both the media volume and the effects volume are set to full before the music starts.
        mp.setMediaVolume(1.0f);
    	mp.setEffectsVolume(1.0f);
    	mp.playMedia(getApplicationContext(), R.raw.night_magic, true);
    	
    	// 정보
    	UserInfo u = new UserInfo(this);
    	u.refresh();
    }
    
    @Override
    protected Camera onLoadCamera() {
        return camera;
    }

    @Override
    protected Scene onLoadScene() {
        Scene scene = new Scene();
        
        // 배경
        Background background = new Background(new AssetTexture(this, "bg.png"));
        scene.getBackgroundLayer().add(background);
        // 시작 눌렀을때
        Button.Builder startButtonBuilder = new Button.Builder(new AssetTexture(this, "btn_start.png"))
        			.setFocusedTexture(new AssetTexture(this, "btn_start_over.png"));
        startButtonBuilder.setX(130);
        startButtonBuilder.setY(1070);
        startButtonBuilder.setEventListener(new ButtonEventListener() {
			@Override
			public void onClick(Scene scene, Button button) {
				startActivity(new Intent(MainActivity.this, ChooseActivity.class));
				// Finishing removes this screen from the back stack, so pressing Back in
				// ChooseActivity does not return here.
				finish();
			}
		});
        scene.getTopLayer().add(startButtonBuilder.build());
        
        return scene;
    }
}
